/*
 * Runs a LAN device on the phone's AP that holds a control centre and its light. The app logs in
 * with the centre marked offline but carrying that device's netinfo, and the test checks that the
 * app links to it and switches the light over the link. Next the test stops the device, waits for
 * the app to drop the link, and starts it again. Finally it announces the centre from another AP
 * MAC so the app drops its link. startCenter reassigns the field lan, so after a restart it names
 * the new instance, and the finally block stops whichever one is current.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.DevSettingT0to3Activity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.Devices;
import com.soltera.standin.LanDevice;
import com.soltera.standin.StandInSettings;
import com.soltera.utils.Utils;

import org.junit.Test;

/**
 * A control centre that the server lists on the phone's AP is linked directly, and a switch of
 * its sub-device goes over that link and its answer updates the app, though the server sees the
 * centre offline; the link is made again after the centre restarts, and dropped once the centre
 * shows up on another AP.
 */
public class SwitchOverLanTest extends AppTestCase {
    private static final String CENTER = "0002AB00000001";
    private static final String LIGHT = "01000000A00001";

    /**
     * Every LanDevice the test builds gets this same key, including the one announcing from
     * another AP.
     */
    private final byte[] key = "k3y".getBytes();
    private LanDevice lan;

    /** The centre on the phone's AP, listening for the app's link. */
    private void startCenter() {
        // phoneApMac puts this device on the same AP as the phone, which the class comment names
        // as the condition for the link.
        lan = new LanDevice(StandInSettings.lanDeviceIp, 220, StandInSettings.phoneApMac, key,
                dev(new Dev24GType09(), CENTER, ""), dev(new Dev24GType01(), LIGHT, CENTER, true, false));
        lan.start();
    }

    private static Devices light() {
        // The light is looked up in the app's own list on every call, so the waits see updates
        // made after linking or after a reply.
        return Utils.getDevPtrFromList(App.devList, LIGHT);
    }

    @Test
    public void switchGoesOverLanLink() throws Exception {
        startCenter();
        try {
            Devices center = dev(new Dev24GType09(), CENTER, "");
            // The centre is offline at the server but has the LAN device's netinfo, which leaves
            // the LAN link as the only path for the switch.
            center.setOnline(false);
            center.setNetinfo(lan.getNetinfo());
            loggedIn(center, dev(new Dev24GType01(), LIGHT, CENTER, true, false));
            lan.reportTo(cloud); // the centre tells the server its changes, but the server cannot reach it
            waitFor("the link and the centre's key", () -> light().isLanReachable());

            GridView gv = open(DevSettingT0to3Activity.class, devId(LIGHT)).get().findViewById(R.id.gvDevSetting);
            // Cell 1 of the grid targets way 2 of the light, as the wait on getPower()[1] shows.
            gv.performItemClick(gv.getChildAt(1), 1, 1);
            waitFor("the centre's answer", () -> light().getPower()[1].isOn());
            // This checks that the LAN device itself changed, not only the app's copy.
            assertTrue(lan.getDevices().get(1).getPower()[1].isOn());
            // No frame the LAN device received had a bad checksum.
            assertEquals(0, lan.getBadSums());

            lan.stop(); // the centre restarts: the app links again
            waitFor("the link to drop", () -> !light().isLanReachable());
            startCenter();
            waitFor("the link to come back", () -> light().isLanReachable());

            // This device differs from the first only in its AP MAC; it announces the centre on
            // App.udpPort.
            new LanDevice(StandInSettings.lanDeviceIp, 220, "02AB00BADBAD", key, center).announce(App.udpPort);
            waitFor("the link to drop", () -> !lan.isLinked());
            assertFalse(light().isLanReachable());
        } finally {
            // Stops whichever instance lan now holds, so a failed assertion leaves no device
            // listening.
            lan.stop();
        }
    }
}
