/*
 * Drives three colour-light screens in turn against devices held by the cloud. For each one it
 * touches the wheel, tabs, bars, mode and power buttons, and then waits for the cloud's copy of
 * the device, from atCloud, and for the screen's drawables and bars to agree. pickRed taps the
 * wheel at its right edge to choose red. The lamp part shows that RGB and white brightness exclude
 * each other. The spot part shows that a colour powers the light on and that the mode wraps round.
 * The controller part shows that its white and RGB power buttons each light only their own way.
 * deletedElsewhere closes all three screens at the end.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT06Activity;
import com.soltera.activity.DevSettingT0BActivity;
import com.soltera.activity.DevSettingT0FActivity;
import com.soltera.json.objects.Dev24GType06;
import com.soltera.json.objects.Dev24GType0B;
import com.soltera.json.objects.Dev24GType0F;

import org.junit.Test;

/**
 * The colour wheel, bars, mode and power buttons of DevSettingT06Activity (RGB lamp),
 * DevSettingT0FActivity and DevSettingT0BActivity (RGB controller) set colour lights.
 */
public class ColourLightTest extends DeviceControlSupport {
    private static final String LAMP = "06000000B00001";
    private static final String SPOT = "0F000000B00001";
    private static final String STRIP = "0B000000B00001";

    @Test
    public void colourWhiteModeAndPower() throws Exception {
        Dev24GType0F spot = dev(new Dev24GType0F(), SPOT, "", false);
        // Mode 15 is the top of the 0..15 range, so one press of the mode button must wrap it to
        // 0.
        spot.setMode(15);
        // The controller is given two power ways, both off, matching its white way 0 and RGB way
        // 1.
        loggedIn(dev(new Dev24GType06(), LAMP, "", false), spot, dev(new Dev24GType0B(), STRIP, "", false, false));

        // RGB lamp: red from the wheel comes with RGB brightness 7; colour temperature turns it white.
        Activity a = open(DevSettingT06Activity.class, devId(LAMP)).get();
        // The RGB tab must be shown before the wheel is touched.
        a.findViewById(R.id.tvRGB).performClick();
        idle();
        pickRed(a);
        Dev24GType06 lamp = atCloud(LAMP);
        waitFor("red at the lamp", () -> lamp.getR() == 255 && lamp.getG() == 0 && lamp.getB() == 0);
        // Picking a colour also sets RGB brightness 7, and the bar must come to show it.
        assertEquals(7, lamp.getBrightness2());
        waitFor("RGB brightness 7 shown", () -> ((SeekBar) a.findViewById(R.id.sbSettingRgbLightProg)).getProgress() == 7);
        a.findViewById(R.id.tvWhite).performClick();
        drag(a.findViewById(R.id.sbSettingCCTProg), 100);
        waitFor("white at the lamp", () -> lamp.getColortemp() == 100);
        // Moving to white clears RGB brightness to 0 and keeps white brightness at 7.
        assertEquals(0, lamp.getBrightness2());
        assertEquals(7, lamp.getBrightness1());
        a.findViewById(R.id.ivSettingPowerBtn).performClick();
        waitFor("power shown on", () -> shown(a.findViewById(R.id.ivSettingPowerBtn)) == R.drawable.ic_blue_power_on);
        assertTrue(lamp.getPower()[0].isOn());

        // 0F: a colour switches the light on; the mode goes round 0..15.
        Activity f = open(DevSettingT0FActivity.class, devId(SPOT)).get();
        pickRed(f);
        Dev24GType0F spotNow = atCloud(SPOT);
        waitFor("red and on", () -> spotNow.getR() == 255 && spotNow.getPower()[0].isOn());
        f.findViewById(R.id.ivSettingRgbModeBtn).performClick();
        // 15 + 1 wraps to 0, not 16.
        waitFor("mode 0", () -> spotNow.getMode() == 0);

        // Controller: the white tab's mode steps the white mode and lights way 0 only; RGB power way 1 only.
        Activity b = open(DevSettingT0BActivity.class, devId(STRIP)).get();
        b.findViewById(R.id.tvWhite).performClick();
        b.findViewById(R.id.ivSettingWhiteModeBtn).performClick();
        Dev24GType0B strip = atCloud(STRIP);
        // The white tab's mode button steps the white mode kept in reserve and powers way 0 only.
        waitFor("white mode 1", () -> strip.getReserve() == 1);
        assertTrue(strip.getPower()[0].isOn());
        assertFalse(strip.getPower()[1].isOn());
        waitFor("white shown on", () -> shown(b.findViewById(R.id.ivSettingWhitePowerBtn)) == R.drawable.ic_blue_power_on);
        b.findViewById(R.id.ivSettingRgbPowerBtn).performClick();
        waitFor("RGB shown on", () -> shown(b.findViewById(R.id.ivSettingRgbPowerBtn)) == R.drawable.ic_blue_power_on);
        // Powering RGB turns the white way off at the cloud, and the white button's drawable
        // follows.
        assertEquals(R.drawable.ic_blue_power_off, shown(b.findViewById(R.id.ivSettingWhitePowerBtn)));
        assertFalse(strip.getPower()[0].isOn());
        assertTrue(strip.getPower()[1].isOn());
        deletedElsewhere(a, f, b);
    }

    /** A touch on the wheel's ring at its right-hand edge (red), lifted there */
    private static void pickRed(Activity a) {
        View wheel = ((ViewGroup) a.findViewById(R.id.llColorPicker)).getChildAt(0);
        // Centre plus half the smaller side minus one pixel. On a 200x300 view, x = 100 + 100 - 1
        // = 199 and y = 150, just inside the ring's rightmost point.
        float x = wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 1;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up at the same point ends the touch there, so the colour picked is the one at that
        // point.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
