/*
 * Runs the full app against the cloud and update servers and logs in through the real
 * LoginActivity. It checks that the devices held by cloud reach App.devList and MainTabActivity,
 * and that a LAN device announcing itself over UDP gets linked. The update server starts once for
 * the class and stops after all its tests. Each step uses waitFor to wait for the condition the
 * next step needs: login screen ready, login sent, device list filled, next activity started, then
 * the LAN announcement.
 */
package com.soltera.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.Devices;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app, started with the stand-in settings, connects to the cloud stand-in; a login typed on
 * LoginActivity reaches MainTabActivity with the devices the stand-in holds, and a LAN device
 * stand-in is linked right after its announcement.
 */
public class StandInsTest extends AppTestCase {
    private static final String CENTER = "0002AB00000001";
    private static final String LIGHT = "01000000A00001";
    private static final String SOCKET = "0002AB00000002";

    private static UpdateServer update;

    /** Listening before App.onCreate, as the cloud stand-in does, so the update check reaches it */
    @BeforeClass
    public static void startUpdate() throws Exception {
        update = new UpdateServer(StandInSettings.updateHost, StandInSettings.updatePort);
        update.start();
    }

    @AfterClass
    public static void stopUpdate() {
        update.stop();
    }

    @Test
    public void loginReachesMainTabWithCloudDevicesAndLanDeviceLinks() throws Exception {
        // These are the account and the three devices cloud hands out on login: a centre, a light
        // under it with way 1 on, and a socket.
        cloud.addAccount("alice", "secret1", "alice@mail.example", "13800000000");
        cloud.addDevice("alice", dev(new Dev24GType09(), CENTER, ""));
        cloud.addDevice("alice", dev(new Dev24GType01(), LIGHT, CENTER, false, true));
        cloud.addDevice("alice", dev(new Dev24GType00(), SOCKET, "", true));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing waits until the app reports App.isIspReady and the login panel is shown.
        waitFor("login screen", () -> App.isIspReady
                && login.findViewById(R.id.rlLogin).isShown());
        ((EditText) login.findViewById(R.id.eLblUsername)).setText("alice");
        ((EditText) login.findViewById(R.id.eLblPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Both the full list of three and the started activity are needed before MainTabActivity
        // can be built from that intent.
        waitFor("main screen and device list", () -> App.devList.size() == 3
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // MainTabActivity is built from the login's intent, so it starts as it would after a real
        // login.
        Robolectric.buildActivity(MainTabActivity.class, next).setup();
        // The ids match those cloud holds, in the same order.
        assertEquals(ids(cloud.getDevices("alice")), ids(App.devList));
        // Exactly one version check reached the update server during startup and login.
        assertEquals(1, update.getHits(UpdateServer.VERSION_PATH));

        // This LAN device sits at lanDeviceIp on the phone's AP, with its key bytes and the centre
        // and light it reports.
        LanDevice lan = new LanDevice(StandInSettings.lanDeviceIp, 220, StandInSettings.phoneApMac,
                "k3y".getBytes(), dev(new Dev24GType09(), CENTER, ""),
                dev(new Dev24GType01(), LIGHT, CENTER, false, true));
        lan.start();
        try {
            // The announcement goes to the app's UDP port, and the link is expected to follow from
            // it.
            lan.announce(App.udpPort);
            // The light is reachable only through its parent centre's link, so both devices are
            // checked.
            waitFor("LAN link", () -> Utils.getDevPtrFromList(App.devList, CENTER).isLanReachable()
                    && Utils.getDevPtrFromList(App.devList, LIGHT).isLanReachable());
            assertTrue(lan.isLinked());
        } finally {
            // The device is stopped in finally so that it stops even when the wait fails.
            lan.stop();
        }
    }

    private static List<String> ids(List<Devices> list) {
        List<String> ids = new ArrayList<String>();
        // App.devList is changed by the app's threads, so the loop runs under the list's lock to
        // keep out writers that synchronize on it.
        synchronized (list) {
            for (Devices d : list) ids.add(d.getId());
        }
        return ids;
    }
}
