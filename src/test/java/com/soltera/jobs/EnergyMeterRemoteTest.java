/*
 * Exercises the remote of an air conditioner that reports its energy use. It starts at 22 °C with
 * group 7. The up key must set 23 on the server without changing the group and show 23 on the LCD.
 * The reset key must zero the app's total energy while the set temperature and room temperature
 * stay as they were. The extras screen is then opened from the remote's intent and must show the
 * reported readings, each with its own unit and precision.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT0AActivity;
import com.soltera.activity.DevT0AShowExtrasActivity;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The remote of an air conditioner with energy meter (DevSettingT0AActivity) and its readings. */
public class EnergyMeterRemoteTest extends CameraAcCase {
    private static final String AC = "000AAB00000001";

    @Test
    public void keysResetAndReadings() throws Exception {
        Dev24GType0A ac = dev(new Dev24GType0A(), AC, "", true);
        ac.setGroup(7);
        ac.setTmp(22);
        ac.setRoomtemp(24);
        ac.setTtpower(1.5f);
        loggedIn(ac);
        ActivityController<DevSettingT0AActivity> c = open(DevSettingT0AActivity.class, devId(AC));
        DevSettingT0AActivity a = c.get();
        assertEquals(22, lcdTemp(a));

        press(a, R.id.button_tup);
        // held() reads the server's copy, so this waits for the command to arrive there.
        waitFor("23 °C at the air conditioner", () -> held().getTmp() == 23);
        // The temperature command must not change the IR group the device was given.
        assertEquals(7, held().getGroup());
        waitFor("23 on the LCD", () -> lcdTemp(a) == 23);

        press(a, R.id.button_resetelec);
        // getDevCloneFromGlobalDevList gives the app's own view of the device, so this checks the
        // reset was applied in the app and not only sent.
        waitFor("the reset count in the app", () -> ((Dev24GType0A) Utils.getDevCloneFromGlobalDevList(AC))
                .getTtpower() == 0f);
        idle();
        // The reset must leave the set temperature where the up key put it.
        assertEquals(23, held().getTmp());
        assertEquals("24", text(a, R.id.tvRoomTemp));

        // What the meter measured since: the screen asks for it and shows the device's 09 reply.
        Dev24GType0A report = (Dev24GType0A) held().clone();
        // This is the device's reply: a copy of its held state with fresh meter readings. It is
        // reported to the server so the server can answer the extras screen's request.
        report.setTtpower(0.02f);
        report.setKw(1.2f);
        report.setVoltage(219.8f);
        report.setCurrent(5.46f);
        report.setCoeff(0.99f);
        cloud.deviceReport(report, null, null);
        press(a, R.id.button_adjustelec);
        Activity e;
        // The screen asks in onCreate and listens from onResume: the stand-in answers once the screen
        // is up, as a network's round trip outlasts the screen's start.
        synchronized (cloud) {
            e = Robolectric.buildActivity(DevT0AShowExtrasActivity.class, started(a)).setup().get();
        }
        // The text is polled until the reply is shown. kW is shown with four decimals and A with
        // three, while the other fields appear as they were set.
        waitFor("the readings", () -> text(e, R.id.tvPowerValue).equals("1.2000kW"));
        assertEquals("0.02kWh", text(e, R.id.tvTTPowerValue));
        assertEquals("219.8V", text(e, R.id.tvVoltageValue));
        assertEquals("5.460A", text(e, R.id.tvCurrentValue));
        assertEquals("0.99", text(e, R.id.tvCoeffValue));
        deletedElsewhere(a);
        closeRemote(c);
    }

    /**
     * Returns the text of a TextView on the given screen as a String, for equality checks.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The account holds only this device, so index 0 is always it.
     */
    private static Dev24GType0A held() {
        return (Dev24GType0A) cloud.getDevices(USER).get(0);
    }
}
