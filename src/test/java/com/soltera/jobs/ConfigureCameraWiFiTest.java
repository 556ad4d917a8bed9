package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GTypeFF;

import org.junit.Test;

import www.glinkwin.com.netcamera.CamInfo;
import www.glinkwin.com.netcamera.Net;
import www.glinkwin.com.netcamera.UnSyncCam;
import www.glinkwin.com.netcamera.WiFiSetup;

/**
 * J22: a new camera, found in access-point mode, is bound to the account, gets the home Wi-Fi and
 * its 8-character password, and waits in App.camList for its sync to the server.
 */
public class ConfigureCameraWiFiTest extends WiFiScreens {

    @Test
    public void cameraJoinsHomeWiFi() throws Exception {
        loggedIn();
        cloud.addFactoryDevice(dev(new Dev24GTypeFF(), "00ACCF2300000F", "", false), "");
        Activity a = open(WiFiSetup.class, null).get();
        wifiOnFinding("HomeNet", "02:ab:00:c0:ff:ee", "MT-CAM", "ac:cf:23:00:00:0f");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlDevPass).getVisibility());
        ((EditText) a.findViewById(R.id.editTextSettingWifiPass)).setText("home pass");
        EditText devPass = a.findViewById(R.id.editTextSettingDevPass);
        devPass.setText("abcd123");
        a.findViewById(R.id.buttonSetting).performClick();
        assertEquals(str(R.string.settings_wifi_tips_dst_pass), lastToast());

        devPass.setText("abcd1234");
        a.findViewById(R.id.buttonSetting).performClick();
        connected();
        waitFor("the camera's settings", () -> str(R.string.str_ui_camera_set_ok).equals(lastToast()));
        CamInfo set = new CamInfo();
        byte[] block = new byte[CamInfo.SIZE];
        Net.getInstance().getCamInfo(block);
        set.byteArrayToClassMember(block);
        assertEquals("HomeNet", set.ssid);
        assertEquals("home pass", set.key);
        assertEquals("abcd1234", set.pwd);
        assertEquals("00ACCF2300000F", cloud.getDevices(USER).get(0).getId());
        UnSyncCam cam = App.camList.get(0);
        assertEquals("00ACCF2300000F", cam.getId());
        assertEquals(set.cid, cam.getSn());
        assertEquals("abcd1234", cam.getPwd());
    }
}
