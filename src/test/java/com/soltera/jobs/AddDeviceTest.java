/*
 * Sets up a control centre whose network info names another access point, logs in with it, and
 * puts a factory sub-device with its password on the cloud server. It then opens
 * DevicesAddActivity with a scanner link that carries the id and password. The screen must fill in
 * the id and show the parent-device row, and committing must bind the device under the centre and
 * make it the account's only favourite.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.DevicesAddActivity;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Devices;

import org.junit.Test;

/** A scanned 2.4G sub-device code, committed under its control centre, binds the device and makes it a favourite. */
public class AddDeviceTest extends AppTestCase {
    private static final String CENTER = "0002AB00000001";
    private static final String LIGHT = "01000000A00009";

    @Test
    public void scannedSubDeviceIsBoundAndFavoured() throws Exception {
        // a control centre: so its LAN address (on an AP other than the phone's) says
        DevExtraInfo ni = new DevExtraInfo();
        // The centre's network info gives its access point, its LAN address and the centre flag.
        ni.setId(CENTER);
        ni.setApmac("02AB00BADBAD");
        ni.setDevip("127.0.0.3");
        ni.setIscenter(true);
        Devices center = dev(new Dev24GType09(), CENTER, "");
        center.setNetinfo(ni);
        loggedIn(center);
        // The password registered here is the one the scanned link carries after the dash.
        cloud.addFactoryDevice(dev(new Dev24GType01(), LIGHT, "", false), "12345678");
        Bundle b = new Bundle();
        // The k parameter carries the id and password joined by a dash; the screen takes the id
        // out of the link.
        b.putString("result", "http://qr.example/add?k=" + LIGHT + "-12345678&v=1");
        Activity a = open(DevicesAddActivity.class, b).get();
        assertEquals(LIGHT, ((EditText) a.findViewById(R.id.etDevAddMAC)).getText().toString());
        // The parent-device row is shown, because the id is that of a sub-device.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ralativeLayoutDevAddParentDev).getVisibility());
        a.findViewById(R.id.buttonDevAddCommit).performClick();

        // The favourite is the last thing the app sends, so the test waits for it before checking
        // anything else.
        waitFor("the new device to become a favourite", () -> cloud.getFavorites(USER).size() == 1);
        // the app posts its toast after it has sent the favourite on the network thread
        waitFor("the toast", () -> lastToast() != null);
        assertEquals(str(R.string.devices_add_tips_success), lastToast());
        assertEquals(LIGHT, cloud.getFavorites(USER).get(0).getDevId());
        // The new device is second in the account's list, after the centre, and its parent id is
        // the centre's.
        assertEquals(CENTER, cloud.getDevices(USER).get(1).getPid());
    }
}
