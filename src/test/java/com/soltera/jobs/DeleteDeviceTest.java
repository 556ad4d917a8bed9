/*
 * Drives the delete flow of a switch end to end. The control screen's Delete button starts the
 * confirmation screen for a result, and the confirmation's commit asks the server to drop the
 * device. The RESULT_OK it returns then makes the control screen finish. The control screen is
 * paused before the confirmation screen is built, as Android would leave it. The result is handed
 * back through receiveResult because the two screens are built separately.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.DevSettingDelDevActivity;
import com.soltera.activity.DevSettingT0to3Activity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Delete on a control screen, confirmed, removes the device from the server and closes both screens. */
public class DeleteDeviceTest extends AppTestCase {

    @Test
    public void confirmedDeleteRemovesDevice() throws Exception {
        loggedIn(dev(new Dev24GType00(), "0002AB00000002", "", true));
        ActivityController<DevSettingT0to3Activity> ctrl = open(DevSettingT0to3Activity.class, devId("0002AB00000002"));
        ctrl.get().findViewById(R.id.buttonDevT0to3SettingDelete).performClick();
        // The click only records the intent. Nothing runs the next screen until the test builds it
        // from that same intent, so the device id travels along in it.
        ShadowActivity.IntentForResult req = shadowOf(ctrl.get()).getNextStartedActivityForResult();
        assertEquals(DevSettingDelDevActivity.class.getName(), req.intent.getComponent().getClassName());
        ctrl.pause();

        Activity del = Robolectric.buildActivity(DevSettingDelDevActivity.class, req.intent).setup().get();
        del.findViewById(R.id.btnCommit).performClick();
        // The commit's reply arrives asynchronously. The idle() after it drains the main looper so
        // the success toast has been posted before it is read.
        waitFor("the delete screen to close", del::isFinishing);
        idle();
        assertEquals(str(R.string.devices_t0_tips_del_dev_success), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());
        // Both lists must be empty. The server's list shows the request arrived, and App.devList
        // shows the reply was applied in the app.
        assertTrue(cloud.getDevices(USER).isEmpty());
        assertTrue(App.devList.isEmpty());

        // Returning RESULT_OK to the control screen is what makes it finish itself.
        shadowOf(ctrl.get()).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        assertTrue(ctrl.get().isFinishing());
    }
}
