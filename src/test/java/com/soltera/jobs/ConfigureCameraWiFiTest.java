/*
 * Configures a new camera from the camera Wi-Fi screen. The camera is first registered at the
 * cloud as a factory device, and the screen finds it as an access point. A 7-character device
 * password is refused. With 8 characters, setup runs off the main thread, and the camera info then
 * read back from Net must hold the home SSID, the Wi-Fi key and the device password. The camera
 * must be bound at the cloud and queued in App.camList with its camera id as serial. A second
 * setup, made to fail when the phone adds the network, must leave both buttons enabled.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GTypeFF;

import java.time.Duration;

import org.junit.Test;

import www.glinkwin.com.netcamera.CamInfo;
import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.UnSyncCam;
import www.glinkwin.com.netcamera.WiFiSetup;

/**
 * A new camera, found in access-point mode, is bound to the account, gets the home Wi-Fi and
 * its 8-character password, and waits in App.camList for its sync to the server.
 */
public class ConfigureCameraWiFiTest extends WiFiScreens {

    @Test
    public void cameraJoinsHomeWiFi() throws Exception {
        loggedIn();
        // The camera exists at the cloud only as a factory device, so the binding below must come
        // from the setup.
        cloud.addFactoryDevice(dev(new Dev24GTypeFF(), "00ACCF2300000F", "", false), "");
        Activity a = open(WiFiSetup.class, null).get();
        // The home network, then the camera's own access point, each given as a name and a MAC.
        wifiOnFinding("HomeNet", "02:ab:00:c0:ff:ee", "MT-CAM", "ac:cf:23:00:00:0f");
        // The device password row is shown for a camera.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlDevPass).getVisibility());
        ((EditText) a.findViewById(R.id.editTextSettingWifiPass)).setText("home pass");
        EditText devPass = a.findViewById(R.id.editTextSettingDevPass);
        devPass.setText("abcd123");
        a.findViewById(R.id.buttonSetting).performClick();
        // "abcd123" has 7 characters, so the screen refuses it with a toast before any link is
        // made.
        assertEquals(str(R.string.settings_wifi_tips_dst_pass), lastToast());

        devPass.setText("abcd1234");
        a.findViewById(R.id.buttonSetting).performClick();
        connected();
        // The camera is set up off the screen's thread: the screen goes on answering meanwhile.
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of main-looper time must pass in under 1.5 s of wall time, so the camera
        // setup is not blocking the main thread.
        assertTrue(System.currentTimeMillis() - start < 1500);
        waitFor("the camera's settings", () -> str(R.string.str_ui_camera_set_ok).equals(lastToast()));
        CamInfo set = new CamInfo();
        byte[] block = new byte[CamInfo.SIZE];
        Net.getInstance().getCamInfo(block);
        // Reads the info block the camera library last sent and parses it, so the fields below are
        // the ones the camera actually received.
        set.byteArrayToClassMember(block);
        assertEquals("HomeNet", set.ssid);
        assertEquals("home pass", set.key);
        assertEquals("abcd1234", set.pwd);
        assertEquals("00ACCF2300000F", cloud.getDevices(USER).get(0).getId());
        UnSyncCam cam = App.camList.get(0);
        assertEquals("00ACCF2300000F", cam.getId());
        // The queued camera's serial is the camera id carried in that block.
        assertEquals(set.cid, cam.getSn());
        assertEquals("abcd1234", cam.getPwd());

        // Set up again, the phone refuses to add the camera's network: the screen is free again.
        shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        a.findViewById(R.id.buttonSetting).performClick();
        waitFor("the refusal", () -> str(R.string.settings_wifi_tips_dst_link_fail).equals(lastToast()));
        // After the failure, both Setting and Cancel are usable again.
        assertTrue(a.findViewById(R.id.buttonSetting).isEnabled() && a.findViewById(R.id.buttonCancel).isEnabled());
    }
}
