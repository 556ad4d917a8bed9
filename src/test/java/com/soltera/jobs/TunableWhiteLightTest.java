/*
 * Opens the control screen of a one-way tunable white light that starts off in mode 3. The test
 * clicks the mode button, drags the colour temperature bar and clicks power, waiting each time for
 * the screen and checking the cloud's copy of the lamp.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT0DActivity;
import com.soltera.json.objects.Dev24GType0D;

import org.junit.Test;

/** Mode, colour temperature and power of DevSettingT0DActivity set a tunable white light. */
public class TunableWhiteLightTest extends DeviceControlSupport {
    private static final String LAMP = "0D000000B00001";

    @Test
    public void modeColourTemperatureAndPower() throws Exception {
        Dev24GType0D lamp = dev(new Dev24GType0D(), LAMP, "", false);
        // Starting at 3, the top of 0..3, makes one click wrap round to 0, which the assertion
        // below checks.
        lamp.setMode(3);
        loggedIn(lamp);
        Activity a = open(DevSettingT0DActivity.class, devId(LAMP)).get();

        // The mode goes round 0..3 and switches the light on.
        a.findViewById(R.id.ivSettingWhiteModeBtn).performClick();
        waitFor("power shown on",
                () -> shown(a.findViewById(R.id.ivSettingWhitePowerBtn)) == R.drawable.ic_blue_power_on);
        // The waits below read this same object and see later changes, so the cloud updates its
        // device in place.
        Dev24GType0D atCloud = atCloud(LAMP);
        assertEquals(0, atCloud.getMode());
        assertTrue(atCloud.getPower()[0].isOn());

        SeekBar cct = a.findViewById(R.id.sbSettingCCTProg);
        drag(cct, 127);
        // The dragged value must reach the cloud's lamp unchanged.
        waitFor("colour temperature 127 at the light", () -> atCloud.getColortemp() == 127);

        a.findViewById(R.id.ivSettingWhitePowerBtn).performClick();
        waitFor("power shown off",
                () -> shown(a.findViewById(R.id.ivSettingWhitePowerBtn)) == R.drawable.ic_blue_power_off);
        assertFalse(atCloud.getPower()[0].isOn());
        // Switching off leaves the colour temperature bar where it was.
        assertEquals(127, cct.getProgress());
        deletedElsewhere(a);
    }
}
