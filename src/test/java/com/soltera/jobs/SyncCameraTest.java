/*
 * Logs in with a camera the cloud holds without its sn or password and adds the same id to
 * App.camList. Opening the device list must then push sn and password to the cloud, empty camList
 * and start a Net thread for that sn.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GTypeFF;

import org.junit.Test;

import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.UnSyncCam;

/** The device list gives the cloud the id and password of a camera just set up on the phone. */
public class SyncCameraTest extends CameraAcCase {
    private static final String CAM = "00ACCF23000001";

    @Test
    public void newCameraReachesCloud() throws Exception {
        loggedIn(dev(new Dev24GTypeFF(), CAM, ""));
        // As the camera's Wi-Fi set-up leaves it: the cloud has the device, not yet its camera id.
        UnSyncCam set = new UnSyncCam();
        set.setId(CAM);
        set.setSn("GLW000000001");
        set.setPwd("12345678");
        // camList holds cameras not yet synced; it must be empty once the list has sent this one.
        App.camList.add(set);
        open(DevicesActivity.class, null);
        // The success toast marks the update as done, and the cloud's copy is read only after it.
        waitFor("the camera synced", () -> str(R.string.devices_t0_tips_update_dev_success).equals(lastToast()));
        Dev24GTypeFF held = (Dev24GTypeFF) cloud.getDevices(USER).get(0);
        assertEquals("GLW000000001", held.getSn());
        assertEquals("12345678", held.getPwd());
        assertTrue(App.camList.isEmpty());
        // getThreadId returns -1 when no thread exists (see ViewCameraTest), so a value of 0 or
        // more means one runs for this sn.
        assertTrue(Net.getInstance().getThreadId("GLW000000001") >= 0);
    }
}
