/*
 * Checks two pieces of outside code doing their jobs inside the app under Robolectric. First,
 * CrashHandler catches an uncaught exception, stores a report, shows a toast and mails the report
 * to a GreenMail server. Second, the scan screen passes a typed result on to DevicesAddActivity.
 */
package com.soltera.stubs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.hqkl.trys.CrashHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.soltera.activity.DevicesAddActivity;
import com.soltera.standin.StandInSettings;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The stand-ins of outside code (stubs/) doing the app's jobs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OutsideStandInsTest {

	@Test
	public void crashIsCaughtKeptAndMailed() throws Exception {
		GreenMail mail = StandInSettings.mailServer();
		mail.start();
		Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> handedOn = java.util.Collections.synchronizedList(new ArrayList<Throwable>());
		// The exceptions are recorded here to prove that CrashHandler hands them on to the default
		// handler it replaced.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler.getInstance().init(app);
		// Calling init twice must still leave that handler reachable, since the assertion below
		// needs "boom" in handedOn.
		CrashHandler.getInstance().init(app);
		Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
		t.start();
		// join waits until the thread has died and its exception has been handled.
		t.join();
		assertTrue(handedOn.stream().anyMatch(e -> "boom".equals(e.getMessage())));
		boolean kept = false;
		for (File f : new File(app.getFilesDir(), "crash").listFiles()) {
			String report = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// Any report file under files/crash that contains the exception and a user line
			// counts.
			kept |= report.contains("IllegalStateException: boom") && report.contains("user: ");
		}
		assertTrue(kept);
		assertEquals(app.getString(R.string.unexcept_handler_tips_note), ShadowToast.getTextOfLatestToast());
		MimeMessage[] mails = mail.getReceivedMessages();
		mail.stop();
		// Only one mail is sent, even after the double init.
		assertEquals(1, mails.length);
		assertEquals("crash-report@mail.example", mails[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mails[0]);
		// No login happened in this test, so the report names the user noname.
		assertTrue(body.contains("IllegalStateException: boom") && body.contains("user: noname"));
	}

	@Test
	public void scanLeadsToDevicesAdd() {
		CaptureActivity a = Robolectric.setupActivity(CaptureActivity.class);
		((EditText) a.findViewById(R.id.etCaptureResult)).setText("ACCF23000001-12345678");
		// Confirming passes the typed text on, unchanged, as the result extra.
		a.findViewById(R.id.btnCaptureConfirm).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DevicesAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACCF23000001-12345678", next.getExtras().getString("result"));
		// The scan screen finishes itself after handing on the result.
		assertTrue(a.isFinishing());
	}
}
