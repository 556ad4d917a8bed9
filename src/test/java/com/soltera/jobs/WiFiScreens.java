/*
 * Helpers for Wi-Fi set-up tests that drive Robolectric's WifiManager shadow and system
 * broadcasts. wifiOnFinding sets scan results and announces Wi-Fi enabled. connected waits until
 * the screen enables a network and then announces a Wi-Fi connection. Both end with idle, so the
 * screen's receivers have run before the test goes on.
 */
package com.soltera.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.soltera.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the Wi-Fi set-up tests share: the phone's Wi-Fi as Robolectric's WifiManager plays it. */
public abstract class WiFiScreens extends AppTestCase {

    /** Wi-Fi turns on (the screen then scans) and the scan finds these APs, given as SSID, BSSID pairs. */
    public static void wifiOnFinding(String... ssidBssid) {
        List<ScanResult> l = new ArrayList<ScanResult>();
        // Arguments are read in pairs, and an odd count throws ArrayIndexOutOfBoundsException on
        // the last SSID.
        for (int i = 0; i < ssidBssid.length; i += 2) {
            ScanResult r = new ScanResult();
            r.SSID = ssidBssid[i];
            r.BSSID = ssidBssid[i + 1];
            // Signal falls by 2 per pair: -40, -42, -44 for the first three, so the first AP given
            // is the strongest.
            r.level = -40 - i;
            // Every AP is reported as WPA2-PSK.
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            l.add(r);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The results are set before the broadcast, so a screen that scans on the enabled state
        // finds them.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(l);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
    }

    /** Once the screen asks to join a network (the device's AP), the phone has joined it. */
    public static void connected() throws InterruptedException {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadow records the last enableNetwork call, which is the screen's join request.
        waitFor("a request to join a network", () -> shadowOf(wm).getLastEnabledNetwork() != null);
        // A connected Wi-Fi NetworkInfo is sent with NETWORK_STATE_CHANGED_ACTION, as on a real
        // join.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        idle();
    }
}
