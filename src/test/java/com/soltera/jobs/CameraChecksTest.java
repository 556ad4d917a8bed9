/*
 * Covers three failure paths around cameras. A camera with no serial opens nothing from its row's
 * "more" button. The video screen, started for a device id the list does not hold, finishes at
 * once with a toast. Deleting a camera from the video screen while the cloud is stopped toasts the
 * unreachable message and leaves both the camera's link thread and the cloud's device list
 * unchanged. The Intent the "门口" row starts is reused, once with a foreign devId and once as it
 * is.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GTypeFF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.VideoView;

/**
 * Viewing a camera that has no camera id yet, that the list no longer holds, or deleting one
 * while the cloud cannot be reached.
 */
public class CameraChecksTest extends CameraAcCase {
    private static final String CAM = "00ACCF23000001";
    private static final String NO_SN = "00ACCF23000002";

    @Test
    public void noCameraIdMissingDeviceAndServerDown() throws Exception {
        Dev24GTypeFF cam = dev(new Dev24GTypeFF(), CAM, "");
        cam.setName("门口");
        cam.setSn("GLW000000001");
        cam.setPwd("12345678");
        // No setSn here, so this camera has no camera id for the camera library to link to.
        Dev24GTypeFF noSn = dev(new Dev24GTypeFF(), NO_SN, "");
        noSn.setName("新摄像机");
        loggedIn(cam, noSn);
        DevicesActivity list = open(DevicesActivity.class, null).get();

        // No camera id: the camera library has no link to it, so "more" opens nothing.
        row(list.getListView(), "新摄像机").findViewById(R.id.list_item_entry_dev_24g_details).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        row(list.getListView(), "门口").findViewById(R.id.list_item_entry_dev_24g_details).performClick();
        Intent it = started(list);
        // A copy of the real Intent whose devId the device list does not hold.
        Intent gone = new Intent(it).putExtra("devId", "00ACCF2300FFFF");
        // The screen finishes during create and shows the show-device exception toast.
        assertTrue(Robolectric.buildActivity(VideoView.class, gone).create().get().isFinishing());
        assertEquals(str(R.string.devices_tips_show_dev_exception), lastToast());

        VideoView v = Robolectric.buildActivity(VideoView.class, it).setup().get();
        // The cloud is stopped first, and the wait lasts until the app's reachability check has
        // noticed, so the delete below meets a dead link.
        cloud.stop();
        waitFor("the link down", () -> !App.netServices.isServerReachable());
        v.findViewById(R.id.imageButtonDel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(str(R.string.net_server_unreachable), lastToast());
        // The camera library still has a thread for this serial, so the failed delete tore nothing
        // down on the phone.
        assertTrue(Net.getInstance().getThreadId("GLW000000001") >= 0);
        // Both cameras are still held at the cloud.
        assertEquals(2, cloud.getDevices(USER).size());
    }
}
