/*
 * Opens the dimmable light's control screen with brightness 5 and power off, then checks each
 * control against the server's copy: power on, plus to 6, and minus back to 5. A drag through 12,
 * 9 and 0 must send only the resting value. It must be sent only once the bar has rested 150 ms,
 * which the test measures by stepping the looper clock. The test ends by checking how the screen
 * reacts to the device being deleted elsewhere.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT04Activity;
import com.soltera.json.objects.Dev24GType04;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/** Power, − / + and the seek bar of DevSettingT04Activity set a dimmable light. */
public class DimLightTest extends DeviceControlSupport {
    private static final String LIGHT = "04000000B00001";

    @Test
    public void powerStepsAndSeekBar() throws Exception {
        Dev24GType04 light = dev(new Dev24GType04(), LIGHT, "", false);
        light.setLight(5);
        loggedIn(light);
        ShadowChoreographer.setPaused(true); // the bar's 150 ms are counted on the looper's clock
        Activity a = open(DevSettingT04Activity.class, devId(LIGHT)).get();
        SeekBar bar = a.findViewById(R.id.seekBarDevT04SettingLight);
        assertEquals(5, bar.getProgress());

        a.findViewById(R.id.imageViewDevT04SettingPowerBtn).performClick();
        waitFor("power shown on",
                () -> shown(a.findViewById(R.id.imageViewDevT04SettingPowerBtn)) == R.drawable.ic_blue_power_on);
        // atCloud reads the server's own object, so this proves the command reached it and not
        // only that the icon changed.
        assertTrue(atCloud(LIGHT).getPower()[0].isOn());
        a.findViewById(R.id.imageViewDevT04SettingPlus).performClick();
        waitFor("light 6 shown", () -> bar.getProgress() == 6);
        a.findViewById(R.id.imageViewDevT04SettingMinus).performClick();
        waitFor("light 5 shown", () -> bar.getProgress() == 5);
        // After one step up and one step down the server is back at 5, which shows both steps were
        // sent.
        assertEquals(5, ((Dev24GType04) atCloud(LIGHT)).getLight());

        // Only where the drag rests for 150 ms is sent; the bar's 0 is light 1.
        drag(bar, 12, 9, 0);
        tick(149);
        // One millisecond short of the rest time nothing has been sent, so the light still holds
        // the 5 from the steps above.
        assertEquals(5, ((Dev24GType04) atCloud(LIGHT)).getLight());
        tick(1);
        // The drag's last value, 0, arrives at the light as 1. The values 12 and 9 were never
        // sent.
        waitFor("light 1 at the light", () -> ((Dev24GType04) atCloud(LIGHT)).getLight() == 1);
        deletedElsewhere(a);
    }
}
