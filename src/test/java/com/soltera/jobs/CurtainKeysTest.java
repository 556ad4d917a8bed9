/*
 * Checks on DevSettingT10Activity that pressing a key shows only that key as pressed and sets the
 * cloud's power ways to "010". It then sets the device offline at the cloud and reloads. Once the
 * screen has taken the new state, a further key press must be refused with the offline toast.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT10Activity;
import com.soltera.json.objects.Dev24GType10;
import com.soltera.json.objects.Power;

import org.junit.Test;

/** A key of DevSettingT10Activity turns its way of a 2-5 key switch on and the others off. */
public class CurtainKeysTest extends DeviceControlSupport {
    private static final String CURTAIN = "10000000B00001";

    @Test
    public void keyTurnsItsWayOnOthersOff() throws Exception {
        // Three power ways, with only the first on, so key 1 starts out shown as pressed.
        loggedIn(dev(new Dev24GType10(), CURTAIN, "", true, false, false));
        Activity a = open(DevSettingT10Activity.class, devId(CURTAIN)).get();
        assertEquals(R.drawable.btn_t10_win_passed, shown(a.findViewById(R.id.iv3Btns1)));
        a.findViewById(R.id.iv3Btns2).performClick();
        waitFor("key 2 shown on", () -> shown(a.findViewById(R.id.iv3Btns2)) == R.drawable.btn_t10_win_passed);
        assertEquals(R.drawable.btn_t10_win, shown(a.findViewById(R.id.iv3Btns1)));
        assertEquals(R.drawable.btn_t10_win, shown(a.findViewById(R.id.iv3Btns3)));
        // Writes the ways as 1 for on and 0 for off, in order; key 2 gives "010".
        StringBuilder ways = new StringBuilder();
        for (Power p : atCloud(CURTAIN).getPower()) {
            ways.append(p.isOn() ? '1' : '0');
        }
        assertEquals("010", ways.toString());

        // Gone offline since the screen opened: the keys check the state the last refresh brought.
        atCloud(CURTAIN).setOnline(false);
        // Reloads the device state so the screen learns the device is offline.
        reloadAndPush();
        waitFor("key 2 shown off", () -> shown(a.findViewById(R.id.iv3Btns2)) == R.drawable.btn_t10_win);
        a.findViewById(R.id.iv3Btns3).performClick();
        // The toast comes at once, because the key checks the refreshed state on the phone without
        // asking the cloud.
        assertEquals(str(R.string.net_offline), lastToast());
        deletedElsewhere(a);
    }
}
