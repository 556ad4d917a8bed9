/*
 * Drives the air-conditioner remote screen through a full round: it opens on a device held by the
 * cloud, raises the set temperature, powers off and on, and then takes a polled report. Each key
 * is pressed through press from CameraAcCase. The test then waits on two sides: the cloud's copy
 * of the device, read through held, and the screen's LCD digits, read through lcdTemp. The closing
 * steps check that a deletion made elsewhere reaches the screen, and that the remote library stops
 * updating its display once the screen is closed.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT05Activity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType05;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The air-conditioner remote (DevSettingT05Activity) sets the air conditioner through the cloud. */
public class AirConditionerRemoteTest extends CameraAcCase {
    private static final String AC = "0005AB00000001";

    @Test
    public void keysSetTheAirConditioner() throws Exception {
        Dev24GType05 ac = dev(new Dev24GType05(), AC, "", true);
        // Group 311 is checked again after the key press, to prove that a temperature change
        // leaves the group as it was.
        ac.setGroup(311);
        ac.setTmp(25);
        ac.setRoomtemp(24);
        loggedIn(ac);
        ActivityController<DevSettingT05Activity> c = open(DevSettingT05Activity.class, devId(AC));
        DevSettingT05Activity a = c.get();
        assertEquals(25, lcdTemp(a));
        assertEquals("24", ((TextView) a.findViewById(R.id.tvRoomTemp)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llRoomTemp).getVisibility());

        // One "up" press takes the set temperature from 25 to 26.
        press(a, R.id.button_tup);
        waitFor("26 °C at the air conditioner", () -> held().getTmp() == 26);
        assertEquals(311, held().getGroup());
        waitFor("26 on the LCD", () -> lcdTemp(a) == 26);
        // the room temperature is the air conditioner's own reading, not a setting of the key
        assertEquals(24, held().getRoomtemp());
        assertEquals("24", ((TextView) a.findViewById(R.id.tvRoomTemp)).getText().toString());

        press(a, R.id.button_poweroff);
        waitFor("the air conditioner off", () -> !held().getPower()[0].isOn());
        // Power off darkens the LCD's ones digit, and lcdTemp reports that as -1.
        waitFor("a dark LCD", () -> lcdTemp(a) == -1);
        press(a, R.id.button_poweron);
        waitFor("the air conditioner on", () -> held().getPower()[0].isOn());
        assertEquals(26, held().getTmp());
        waitFor("26 on the LCD", () -> lcdTemp(a) == 26);

        // Not on the LAN: the screen polls the device (AppCmd06) and shows what it reports.
        Dev24GType05 report = (Dev24GType05) held().clone();
        report.setTmp(20);
        cloud.deviceReport(report, null, null);
        // Idling the main looper for one refresh interval lets the screen's poll timer fire and
        // fetch the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(App.timeRefreshInterval));
        waitFor("the polled 20 on the LCD", () -> lcdTemp(a) == 20);
        deletedElsewhere(a);
        closeRemote(c);
    }

    /**
     * The cloud's current copy of the air conditioner, which is USER's only device in this test.
     */
    private static Dev24GType05 held() {
        return (Dev24GType05) cloud.getDevices(USER).get(0);
    }
}
