/*
 * Logs in with one camera, opens its video viewer from the Devices row, and drives the viewer
 * while watching Net, whose bitmap holds the latest frame. The test waits on that bitmap for the
 * chosen size and for a pan. It then takes a snapshot and a recording into CFile's directory,
 * toggles sound, and pauses and resumes the viewer. Last, it deletes the camera through a confirm
 * dialog. Each step is checked through the intent, the views, files on disk, the cloud's list or
 * Net's thread ids.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.json.objects.Dev24GTypeFF;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import www.glinkwin.com.netcamera.CFile;
import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.VideoView;

/** The "more" of a camera row opens its live video (VideoView): pan, snapshot, record, sound, delete. */
public class ViewCameraTest extends CameraAcCase {
    private static final String CAM = "00ACCF23000001";
    /**
     * Net keys its camera thread by this sn, and getThreadId returns -1 once the thread is gone.
     */
    private static final String SN = "GLW000000001";

    @Test
    public void watchSteerRecordAndDeleteCamera() throws Exception {
        Dev24GTypeFF cam = dev(new Dev24GTypeFF(), CAM, "");
        // The name finds the row below and is the prefix of the saved snapshot and recording
        // files.
        cam.setName("门口");
        cam.setSn(SN);
        cam.setPwd("12345678");
        loggedIn(cam);
        // The quality chosen earlier in the viewer: VGA mode 1 is 640x352.
        RuntimeEnvironment.getApplication().getSharedPreferences("VIDEOSETING", Context.MODE_PRIVATE).edit()
                .putInt("VGA", 1).putInt("FPS", 10).commit();
        DevicesActivity list = open(DevicesActivity.class, null).get();
        row(list.getListView(), "门口").findViewById(R.id.list_item_entry_dev_24g_details).performClick();
        // Robolectric records the launch but does not start the activity, so the viewer is built
        // from this intent below.
        Intent it = started(list);
        assertEquals(VideoView.class.getName(), it.getComponent().getClassName());
        assertEquals("NET", it.getStringExtra("VideoMode"));
        assertEquals("", it.getStringExtra("FileName"));
        // setup runs the viewer through create, start and resume, so streaming begins.
        ActivityController<VideoView> c = Robolectric.buildActivity(VideoView.class, it).setup();
        VideoView v = c.get();
        Net net = Net.getInstance();
        // The frame size shows the VGA choice from the saved preferences was applied.
        waitFor("640x352 video", () -> net.bitmap.getWidth() == 640 && net.bitmap.getHeight() == 352);

        // Dragging left by 30 px pans the camera right by 30: the picture's red ramp moves along.
        drag(v, MotionEvent.ACTION_DOWN, 300);
        drag(v, MotionEvent.ACTION_MOVE, 270);
        drag(v, MotionEvent.ACTION_UP, 270);
        // The shift by 16 and the mask with 0xFF take the red channel of the ARGB pixel at (100,
        // 100).
        waitFor("the panned picture", () -> (net.bitmap.getPixel(100, 100) >> 16 & 0xFF) == 130);

        // Snapshots and recordings are written to CFile's filePath, and the checks below list that
        // directory.
        File dir = new File(CFile.getInstance().filePath);
        v.findViewById(R.id.imageButtonPhoto).performClick();
        v.findViewById(R.id.imageButtonRecord).performClick();
        // The current pixel is saved so the wait knows a new frame arrived while recording.
        int frame = net.bitmap.getPixel(1, 1);
        waitFor("a recorded frame", () -> net.bitmap.getPixel(1, 1) != frame);
        v.findViewById(R.id.imageButtonRecord).performClick();
        // Taking element [0] needs at least one match; the jpeg is the snapshot and the avi the
        // recording.
        assertTrue(dir.listFiles((d, n) -> n.startsWith("门口_") && n.endsWith(".jpeg"))[0].length() > 0);
        assertTrue(dir.listFiles((d, n) -> n.startsWith("门口_") && n.endsWith(".avi"))[0].length() > 0);

        // The mute and volume buttons replace each other, so clicking one shows the other.
        v.findViewById(R.id.imageButtonVolmute).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageButtonVol).getVisibility());
        v.findViewById(R.id.imageButtonVol).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageButtonVolmute).getVisibility());

        // Leaving the app and coming back: the camera's play time goes on updating.
        c.pause().stop();
        // After the pause and stop, idle settles the play time text before it is read.
        idle();
        TextView played = v.findViewById(R.id.textViewCurTimes);
        String before = played.getText().toString();
        // The time must change after the return, which shows playback went on.
        c.restart().resume();
        waitFor("the play time after a return", () -> !before.equals(played.getText().toString()));

        v.findViewById(R.id.imageButtonDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the viewer closed", v::isFinishing);
        idle(); // the toast, posted before finish()
        assertEquals(str(R.string.devices_t0_tips_del_dev_success), lastToast());
        assertTrue(cloud.getDevices(USER).isEmpty());
        // The camera's Net thread is gone as well.
        assertEquals(-1, net.getThreadId(SN));
    }

    private static void drag(VideoView v, int action, int x) {
        // Every event gets the current uptime as down and event time and y 300, so only x and the
        // action differ between calls.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 300, 0));
    }
}
