package com.soltera.stubs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.ds.remote.Device;
import com.hqkl.trys.CrashHandler;
import com.soltera.activity.DevSettingT05Activity;
import com.soltera.activity.DevicesAddActivity;
import com.soltera.app.App;
import com.soltera.business.JniWatched;
import com.soltera.business.JniWatcher;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GTypeFF;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.VideoView;

/** The stand-ins of outside code (stubs/) doing the app's jobs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OutsideStandInsTest {

	/** Runs the main looper until cond holds, for at most 5 s of real time. */
	private static void idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 50 && !cond.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void crashIsCaughtAndKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> handedOn = java.util.Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler.getInstance().init(app);
		CrashHandler.getInstance().init(app);
		Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
		t.start();
		t.join();
		assertTrue(handedOn.stream().anyMatch(e -> "boom".equals(e.getMessage())));
		boolean kept = false;
		for (File f : new File(app.getFilesDir(), "crash").listFiles()) {
			String report = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			kept |= report.contains("IllegalStateException: boom") && report.contains("user: ");
		}
		assertTrue(kept);
		assertEquals(app.getString(R.string.unexcept_handler_tips_note), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanLeadsToDevicesAdd() {
		CaptureActivity a = Robolectric.setupActivity(CaptureActivity.class);
		((EditText) a.findViewById(R.id.etCaptureResult)).setText("ACCF23000001-12345678");
		a.findViewById(R.id.btnCaptureConfirm).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DevicesAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACCF23000001-12345678", next.getExtras().getString("result"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoViewShowsCameraFrames() throws Exception {
		Dev24GTypeFF cam = new Dev24GTypeFF();
		cam.setId("00CAM000000001");
		cam.setName("cam");
		cam.setSn("GLW000000001");
		cam.setPwd("12345678");
		App.devList.add(cam);
		// As DevicesActivity: add the camera, apply the video settings, start its video.
		Net net = Net.getInstance();
		net.netInit(RuntimeEnvironment.getApplication());
		net.addCam(cam.getSn(), cam.getPwd(), null, null);
		net.setCamParam(net.getThreadId(cam.getSn()), 0, 31, 6, 640, 352);
		assertTrue(net.command(cam.getSn(), 1, 0, 0) >= 0);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), VideoView.class);
		it.putExtra("devId", cam.getId());
		it.putExtra("VideoMode", "NET");
		it.putExtra("FileName", "");
		ActivityController<VideoView> c = Robolectric.buildActivity(VideoView.class, it).setup();
		final VideoView v = c.get();
		final int first = net.bitmap.getPixel(1, 1);
		// what=9 resized the player to the camera's frames, what=3 showed one.
		idleUntil(() -> (Integer) ReflectionHelpers.getField(v, "video_w") == 640
				&& (Integer) ReflectionHelpers.getField(v, "videoOk") == 1);
		idleUntil(() -> net.bitmap.getPixel(1, 1) != first);
		c.pause().stop().destroy();
	}

	@Test
	public void airConditionerChangesStateOnKey() throws Exception {
		Dev24GType05 ac = new Dev24GType05();
		ac.setId("AC0000000000005");
		ac.setName("ac");
		ac.setGroup(311);
		ac.setTmp(25);
		ac.getPower()[0].setOn(true);
		App.devList.add(ac);
		final List<byte[]> reports = new ArrayList<byte[]>();
		JniWatched.addWatcher(new JniWatcher() {
			@Override
			public void update(byte[] b) {
				reports.add(b);
			}
		});
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DevSettingT05Activity.class);
		it.putExtra("devId", ac.getId());
		DevSettingT05Activity a = Robolectric.buildActivity(DevSettingT05Activity.class, it).setup().get();
		byte[] before = Device.HBioctlGetArDispData();
		final View digitE = a.findViewById(R.id.num2_e);
		assertEquals(View.INVISIBLE, digitE.getVisibility()); // 5
		View up = a.findViewById(R.id.button_tup);
		long now = SystemClock.uptimeMillis();
		up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(1, reports.size());
		assertEquals(26, reports.get(0)[5 + Device.ADR_TMP]);
		assertEquals(311, ((reports.get(0)[3] & 0xFF) << 8) | (reports.get(0)[4] & 0xFF));
		assertFalse(Arrays.equals(before, Device.HBioctlGetArDispData()));
		idleUntil(() -> digitE.getVisibility() == View.VISIBLE); // 6
	}
}
