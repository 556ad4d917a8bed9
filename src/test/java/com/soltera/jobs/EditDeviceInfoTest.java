/*
 * Gives a switch a name padded with spaces and picks spinner entry 2 as its place, then commits.
 * The server's device must end with the trimmed name and the place that entry stands for.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Devices;

import org.junit.Test;

/** A device's new name and place, committed on its info screen, reach the server. */
public class EditDeviceInfoTest extends AppTestCase {

    @Test
    public void newNameAndPlaceReachServer() throws Exception {
        loggedIn(dev(new Dev24GType00(), "0002AB00000002", "", true));
        Activity a = open(DevSettingShowInfoActivity.class, devId("0002AB00000002")).get();
        ((EditText) a.findViewById(R.id.editTextSetting24GInfoName)).setText(" 台灯 ");
        ((Spinner) a.findViewById(R.id.spinnerSetting24GInfoPlace)).setSelection(2);
        a.findViewById(R.id.buttonSetting24GInfoCommit).performClick();
        // The screen finishes at once on commit, before any reply. The update itself is therefore
        // checked afterwards by polling.
        assertTrue(a.isFinishing());

        Devices held = cloud.getDevices(USER).get(0);
        // The name was typed with spaces on both sides, so a match without them shows the app
        // trims it before sending.
        waitFor("the new name on the server", () -> "台灯".equals(held.getName()));
        // Spinner position 2 is the entry the server stores as this place.
        assertEquals("厨房", held.getPlace());
    }
}
