/*
 * Runs the checks shared by every device control screen on DevSettingT0to3Activity. It first opens
 * one grid screen each for an offline device, a device with no state and a device the cloud
 * refuses, and taps its first item to get the matching toast. It then uses one socket screen to
 * check that the timer and info buttons start their screens with the socket's devId, and that a
 * name change on the info screen gets the 0x13 success toast. Finally the delete screen, started
 * for a result, is confirmed, and its 0x11 reply must close the control screen and remove the
 * socket from the cloud.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingDelDevActivity;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0to3Activity;
import com.soltera.activity.ScheduleTaskListActivity;
import com.soltera.business.CvMapping;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Devices;
import com.soltera.standin.CloudServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * What every device control screen shares, run once on DevSettingT0to3Activity: timer and (i) open
 * their screens, the info screen's 0x13 reply is toasted, the delete screen's 0x11 closes it, and a
 * device that is offline, has no state or is refused by the platform (FF) gets its toast.
 */
public class ControlScreenTest extends DeviceControlSupport {
    private static final String SOCKET = "0002AB00000002";
    private static final String OFFLINE = "0002AB00000003";
    private static final String NO_STATE = "0002AB00000004";
    private static final String REFUSED = "0002AB00000005";

    @Test
    public void sharedButtonsRepliesAndChecks() throws Exception {
        // Offline before login, so the screen knows it from its first load and toasts without
        // asking the cloud.
        Devices offline = dev(new Dev24GType00(), OFFLINE, "", true);
        offline.setOnline(false);
        // NO_STATE is made without the last argument that the other devices get, which leaves it
        // with no state to control.
        loggedIn(dev(new Dev24GType00(), SOCKET, "", true), offline, dev(new Dev24GType00(), NO_STATE, ""),
                dev(new Dev24GType00(), REFUSED, "", true));
        // Taps the grid's first item. Neither a view nor an id is needed for the click to reach
        // the listener.
        grid(OFFLINE).performItemClick(null, 0, 0);
        assertEquals(str(R.string.net_offline), lastToast());
        grid(NO_STATE).performItemClick(null, 0, 0);
        assertEquals(str(R.string.devices_tips_state_unavailable), lastToast());
        GridView refusedGrid = grid(REFUSED);
        atCloud(REFUSED).setOnline(false); // the screen does not know it yet
        refusedGrid.performItemClick(null, 0, 0);
        // The refusal toast is the text CvMapping maps to the cloud's device-offline error, and it
        // comes back only after a round trip, hence the wait.
        String refused = str(CvMapping.getResIdByIdx(CloudServer.ERR_DEV_OFFLINE));
        waitFor("the FF toast", () -> refused.equals(lastToast()));
        // The grid belongs to a screen opened inside grid, so that screen is reached through the
        // grid's context.
        deletedElsewhere((Activity) refusedGrid.getContext());

        Activity a = open(DevSettingT0to3Activity.class, devId(SOCKET)).get();
        a.findViewById(R.id.imageViewDevT0to3SettingTime2CtrlBtn).performClick();
        Intent timer = started(a);
        assertEquals(ScheduleTaskListActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(SOCKET, timer.getStringExtra("devId"));

        a.findViewById(R.id.imageViewDevT0to3SettingInfoBtn).performClick();
        Intent info = started(a);
        assertEquals(SOCKET, info.getStringExtra("devId"));
        // The info screen is built from the started Intent, so it gets exactly the devId checked
        // above.
        Activity edit = Robolectric.buildActivity(DevSettingShowInfoActivity.class, info).setup().get();
        ((EditText) edit.findViewById(R.id.editTextSetting24GInfoName)).setText("台灯");
        edit.findViewById(R.id.buttonSetting24GInfoCommit).performClick();
        waitFor("the 0x13 toast", () -> str(R.string.devices_t0_tips_update_dev_success).equals(lastToast()));

        // The delete screen is started for a result; its 0x11 reaches this screen too and closes it.
        a.findViewById(R.id.buttonDevT0to3SettingDelete).performClick();
        ShadowActivity.IntentForResult del = shadowOf(a).getNextStartedActivityForResult();
        // The control screen must start the delete screen with this request code.
        assertEquals(5250001, del.requestCode);
        Activity confirm = Robolectric.buildActivity(DevSettingDelDevActivity.class, del.intent).setup().get();
        confirm.findViewById(R.id.btnCommit).performClick();
        // The control screen closes through the 0x11 reply it receives, not through any result
        // from the delete screen.
        waitFor("the screen closed", a::isFinishing);
        // atCloud returns null once the cloud no longer holds the device.
        assertNull(atCloud(SOCKET));
    }

    /**
     * Each call opens a new control screen for the device and returns its grid.
     */
    private static GridView grid(String id) {
        return open(DevSettingT0to3Activity.class, devId(id)).get().findViewById(R.id.gvDevSetting);
    }
}
