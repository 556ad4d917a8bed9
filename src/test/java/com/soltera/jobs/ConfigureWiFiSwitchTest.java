/*
 * Starts the access-point host with a temp log file and configures a new switch from the Wi-Fi
 * settings screen. It checks that the visible-password box keeps the field as text, that the
 * device answers with the success toast, and that the host logged exactly the SSID and password it
 * received. The switch must then become a favourite of the account at the cloud. The host is
 * stopped and the log deleted in finally, even when an assertion fails.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.SettingWiFiActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.standin.ApModeDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A new Wi-Fi switch, found in access-point mode, gets the home Wi-Fi's name and password
 * and is bound to the account as a favourite. Runs aphost.sh (root; AP_NS names its namespace).
 */
public class ConfigureWiFiSwitchTest extends WiFiScreens {

    @Test
    public void switchJoinsHomeWiFi() throws Exception {
        // The host writes each received network as name, tab and password, ending with a newline,
        // into this file.
        File log = File.createTempFile("apmode", ".log");
        ApModeDevice.startHost(log);
        try {
            loggedIn();
            // The switch exists at the cloud only as a factory device until the setup binds it.
            cloud.addFactoryDevice(dev(new Dev24GType00(), "00ACCF23000001", "", false), "");
            Activity a = open(SettingWiFiActivity.class, null).get();
            wifiOnFinding("HomeNet", "02:ab:00:c0:ff:ee", "wifino1", "ac:cf:23:00:00:01");
            EditText pass = a.findViewById(R.id.editTextSettingWifiPass);
            pass.setText("home pass");
            // the shown password stays a text field
            a.findViewById(R.id.checkBoxSettingWifiShowPass).performClick();
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
            a.findViewById(R.id.buttonSetting).performClick();
            connected();
            waitFor("the device's answer", () -> str(R.string.settings_wifi_tips_conf_success).equals(lastToast()));
            // Exactly one line, so the device received a single configuration.
            assertEquals("HomeNet\thome pass\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            // The Setting button is enabled again once the device has answered.
            assertTrue(a.findViewById(R.id.buttonSetting).isEnabled());

            // The favourite appears only after the switch joins, so the test waits rather than
            // checking at once.
            waitFor("the new switch to become a favourite", () -> cloud.getFavorites(USER).size() == 1);
            assertEquals("00ACCF23000001", cloud.getDevices(USER).get(0).getId());
        } finally {
            ApModeDevice.stopHost();
            log.delete();
        }
    }
}
