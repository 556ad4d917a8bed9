/*
 * Runs the same checks on two info-only device types: a type 08 device and a type 09 control
 * centre. On each screen, (i) must start the info screen for the same device id. Delete must start
 * the delete confirmation for a result, with request code 5250001 and that id, and returning
 * RESULT_OK must finish the screen. Fresh copies of both screens are then opened for the check of
 * a delete made elsewhere.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingDelDevActivity;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT08Activity;
import com.soltera.activity.DevSettingT09Activity;
import com.soltera.json.objects.Dev24GType08;
import com.soltera.json.objects.Dev24GType09;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The screens of info-only devices (DevSettingT08/T09Activity) offer (i) and Delete; a delete closes them. */
public class InfoOnlyDeviceTest extends DeviceControlSupport {
    private static final String REMOTE = "08000000B00001";
    private static final String CENTER = "0002AB00000001";

    @Test
    public void infoAndDeleteOnly() throws Exception {
        loggedIn(dev(new Dev24GType08(), REMOTE, ""), dev(new Dev24GType09(), CENTER, ""));
        for (Activity a : new Activity[] { open(DevSettingT08Activity.class, devId(REMOTE)).get(),
                open(DevSettingT09Activity.class, devId(CENTER)).get() }) {
            // The id comes from the screen's own intent, so the loop needs no constant per screen.
            String id = a.getIntent().getStringExtra("devId");
            a.findViewById(R.id.ivInfo).performClick();
            Intent info = started(a);
            assertEquals(DevSettingShowInfoActivity.class.getName(), info.getComponent().getClassName());
            // The info screen must get the device id under the same devId extra.
            assertEquals(id, info.getStringExtra("devId"));

            a.findViewById(R.id.btnDel).performClick();
            ShadowActivity.IntentForResult del = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(5250001, del.requestCode);
            assertEquals(DevSettingDelDevActivity.class.getName(), del.intent.getComponent().getClassName());
            assertEquals(id, del.intent.getStringExtra("devId"));
            // The screen must stay open while the confirmation is pending.
            assertFalse(a.isFinishing());
            shadowOf(a).receiveResult(del.intent, Activity.RESULT_OK, new Intent()); // the device deleted
            assertTrue(a.isFinishing());
        }
        // The screens above have finished, so new ones are opened for the deleted-elsewhere check.
        deletedElsewhere(open(DevSettingT08Activity.class, devId(REMOTE)).get(),
                open(DevSettingT09Activity.class, devId(CENTER)).get());
    }
}
