/*
 * Exercises the app's command bus and its timeout runnable on a plain Application. The first test
 * puts two ObserverAppCmd wrappers on App.observableAppCmd, removes one, and checks that setAppCmd
 * reaches only the registered one, and only once, even after it was registered twice. The second
 * test drives Delay2Run on the main looper with a Handler that records message codes. It moves the
 * clock by hand to check that the timeout code 527 arrives exactly at the delay, does not repeat,
 * stays away after a cancel, and takes the full delay again after a repost.
 */
package com.soltera.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltera.app.App;
import com.soltera.protocol.app.AppCmd43;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Delay2Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on a plain Application: only the static bus App.observableAppCmd is needed, not App's
 * network start-up (App.onTerminate would also end the JVM after the first test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserverDeliveryTest {

	@Test
	public void setAppCmdReachesRegisteredObserversOnly() {
		// Each list records what one callback receives, so delivery can be counted per observer.
		final List<AppProtocal> gotByRegistered = new ArrayList<AppProtocal>();
		final List<AppProtocal> gotByLeft = new ArrayList<AppProtocal>();

		ObserverAppCmd registered = new ObserverAppCmd(App.observableAppCmd, new ObserverAppCmd.OnAppCmdRecieved() {
			@Override
			public void handleAppCmd(AppProtocal appProtocal) {
				gotByRegistered.add(appProtocal);
			}
		});
		ObserverAppCmd left = new ObserverAppCmd(App.observableAppCmd, new ObserverAppCmd.OnAppCmdRecieved() {
			@Override
			public void handleAppCmd(AppProtocal appProtocal) {
				gotByLeft.add(appProtocal);
			}
		});

		// Registered twice, yet it must see a single delivery.
		registered.addToObservable();
		registered.addToObservable(); // a second onResume-style call must not double the delivery
		left.addToObservable();
		// Added and then removed, so this observer must receive nothing.
		left.delFromObservable();

		AppCmd43 cmd = new AppCmd43();
		App.observableAppCmd.setAppCmd(cmd);

		assertEquals(1, gotByRegistered.size());
		// The very object passed to setAppCmd is delivered.
		assertSame(cmd, gotByRegistered.get(0));
		assertTrue(gotByLeft.isEmpty());

		// After removal, a further command no longer reaches it.
		registered.delFromObservable();
		App.observableAppCmd.setAppCmd(new AppCmd43());
		assertEquals(1, gotByRegistered.size());
	}

	@Test
	public void delay2RunTimesOutOnceAndAgainAfterCancelAndRepost() {
		final List<Integer> whats = new ArrayList<Integer>();
		// Records only each message's what, in the order the handler receives them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The timings below show the timeout arriving 3000 ms after a post.
		Delay2Run task = new Delay2Run(1, 3000, handler);

		// First request: disable, post, and wait the full delay.
		task.sendHandleMsg(handler, 526, "");
		handler.post(task);
		// idle runs only what is due now; the clock has not moved yet.
		looper.idle();
		looper.idleFor(Duration.ofMillis(2999));
		assertEquals(0, count(whats, 527));
		// After 2999 ms nothing has come; one more millisecond reaches 3000 and brings the first
		// 527.
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(1, count(whats, 527));
		// Ten more seconds bring no second 527, so each post times out once.
		looper.idleFor(Duration.ofMillis(10000));
		assertEquals(1, count(whats, 527));

		// Second request, answered after one second: the reply cancels the task.
		task.sendHandleMsg(handler, 526, "");
		handler.post(task);
		looper.idle();
		looper.idleFor(Duration.ofMillis(1000));
		// Removing the task's callbacks one second in keeps the count at one.
		handler.removeCallbacks(task);
		task.sendHandleMsg(handler, 528, "");
		looper.idleFor(Duration.ofMillis(10000));
		assertEquals(1, count(whats, 527));

		// Third request, unanswered: it must wait the full delay again, not time out at once.
		task.sendHandleMsg(handler, 526, "");
		handler.post(task);
		looper.idle();
		// The repost does not time out at once, even though the earlier wait was cut short.
		assertEquals(1, count(whats, 527));
		looper.idleFor(Duration.ofMillis(2999));
		assertEquals(1, count(whats, 527));
		looper.idleFor(Duration.ofMillis(1));
		assertEquals(2, count(whats, 527));
	}

	/**
	 * Counts how often a code occurs in the recorded list; an empty list gives 0.
	 */
	private static int count(List<Integer> whats, int what) {
		int n = 0;
		for (int w : whats) {
			if (w == what) {
				n++;
			}
		}
		return n;
	}
}
