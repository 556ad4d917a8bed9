/*
 * Checks the scan result, the id and password fields of DevicesAddActivity and the network checks
 * of SettingWiFiActivity before any device is added. Scanned codes go in as the "result" extra:
 * bad ones end in a toast, while field problems end in a dialog that dialogOn reads. A
 * 12-character Wi-Fi id makes the add screen finish and hand its Intent to the Wi-Fi screen. That
 * screen's checks are then failed one after another by changing what WiFiScreens' wifiOnFinding
 * reports.
 */
package com.soltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.jobs.WiFiScreens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks of DevicesAddActivity and SettingWiFiActivity before a device is added or set up. */
public class AddDeviceChecksTest extends WiFiScreens {

    /**
     * Opens the add screen as a scan would, with the code under the "result" extra; an empty
     * result leaves the fields to be typed.
     */
    private static Activity scanned(String result) {
        Bundle b = new Bundle();
        b.putString("result", result);
        return open(DevicesAddActivity.class, b).get();
    }

    /** The message of the dialog that a click on the button shows. */
    private static String dialogOn(Activity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        // Reads the newest dialog, so a click that shows no dialog returns the message of an older
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Fills both fields, then commits and returns the dialog's message.
     */
    private static String commit(Activity a, String id, String pass) {
        ((EditText) a.findViewById(R.id.etDevAddMAC)).setText(id);
        ((EditText) a.findViewById(R.id.etDevAddPass)).setText(pass);
        return dialogOn(a, R.id.buttonDevAddCommit);
    }

    /**
     * Returns the last toast, because the Wi-Fi screen reports these checks as toasts; only the
     * empty-password check is read from a dialog.
     */
    private static String set(Activity a, String pass) {
        ((EditText) a.findViewById(R.id.editTextSettingWifiPass)).setText(pass);
        a.findViewById(R.id.buttonSetting).performClick();
        return lastToast();
    }

    @Test
    public void codeFieldsAndNetworksAreChecked() throws Exception {
        loggedIn();
        // A bare code, outside the scanner link's form, is refused with the wrong-serial toast.
        scanned("01000000A00009");
        assertEquals(str(R.string.devices_add_tips_wrong_sn), lastToast());
        scanned("http://qr.example/add?k=short");
        assertEquals(str(R.string.devices_add_tips_wrong_sn), lastToast());

        Activity a = scanned("");
        assertEquals(str(R.string.devices_add_tips_user_notempty), commit(a, "01000000A00009", ""));
        // Thirteen characters, one short of the 14-character id above, gives the length tip.
        assertEquals(str(R.string.devices_add_tips_length), commit(a, "01000000A0000", "1"));
        // a sub-device needs a control centre, and the account has none
        assertEquals(str(R.string.devices_add_tips_wifi_notempty), commit(a, "01000000A00009", "1"));
        // A refusal leaves the button usable and binds nothing.
        assertTrue(a.findViewById(R.id.buttonDevAddCommit).isEnabled());
        assertTrue(cloud.getDevices(USER).isEmpty());

        // a Wi-Fi device's 12-character id goes on to the Wi-Fi set-up
        Activity scan = scanned("ACCF23000001-12345678");
        // The code has a 12-character id before the dash, so the add screen finishes at once; the
        // Intent it started is handed on to build the Wi-Fi screen.
        assertTrue(scan.isFinishing());
        Activity wifi = Robolectric.buildActivity(SettingWiFiActivity.class, started(scan)).setup().get();
        // No finding has been reported yet, so the source check fails first; each wifiOnFinding
        // call below reports more networks and moves the failure one check further.
        assertEquals(str(R.string.settings_wifi_tips_src_notready), set(wifi, "x"));
        wifiOnFinding();
        assertEquals(str(R.string.settings_wifi_tips_src_empty), set(wifi, "x"));
        wifiOnFinding("HomeNet", "02:ab:00:c0:ff:ee");
        assertEquals(str(R.string.settings_wifi_tips_dst_empty), set(wifi, "x"));
        wifiOnFinding("HomeNet", "02:ab:00:c0:ff:ee", "wifino1", "ac:cf:23:00:00:01");
        ((EditText) wifi.findViewById(R.id.editTextSettingWifiPass)).setText("");
        assertEquals(str(R.string.settings_wifi_tips_pass_empty), dialogOn(wifi, R.id.buttonSetting));
        // Makes the Wi-Fi manager fail to add a network, so linking to the device's network fails.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setAddNetworkFailure();
        assertEquals(str(R.string.settings_wifi_tips_dst_link_fail), set(wifi, "x"));
        // The failed link leaves the button enabled.
        assertTrue(wifi.findViewById(R.id.buttonSetting).isEnabled());
    }
}
