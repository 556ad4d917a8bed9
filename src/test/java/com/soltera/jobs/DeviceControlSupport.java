/*
 * Helpers for the device control screen tests, built on AppTestCase. They read the server's own
 * device object and play a seek bar drag through its listener. They step the main looper's clock
 * by exact amounts for timing checks and read which drawable an ImageView was given. They also
 * render a list row with its listeners and start a LAN device that the app links to before a test
 * uses it.
 */
package com.soltera.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.soltera.AppTestCase;
import com.soltera.app.App;
import com.soltera.json.objects.Devices;
import com.soltera.standin.LanDevice;
import com.soltera.standin.StandInSettings;
import com.soltera.utils.Utils;

import java.time.Duration;

/** What the tests of the device control screens, schedules and scenes share. */
abstract class DeviceControlSupport extends AppTestCase {

    /** The cloud stand-in's own copy of a device of USER */
    @SuppressWarnings("unchecked")
    static <T extends Devices> T atCloud(String id) {
        // Scans USER's devices by id and returns null when none matches. The unchecked cast is
        // erased, so a wrong type only fails where the caller assigns the result.
        for (Devices d : cloud.getDevices(USER)) {
            if (d.getId().equals(id)) {
                return (T) d;
            }
        }
        return null;
    }

    /** A user's drag of the bar through these values, let go at the last one */
    static void drag(SeekBar bar, int... values) {
        // The listener is called directly rather than through touch events, in the order a real
        // drag produces: start, one progress change per value with fromUser true, then stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        for (int v : values) {
            // The bar is moved before the listener hears of it, so the bar's own progress already
            // matches v when the listener runs.
            bar.setProgress(v);
            l.onProgressChanged(bar, v, true);
        }
        l.onStopTrackingTouch(bar);
    }

    /** Advances the main looper's clock by exactly ms, running what falls due */
    static void tick(long ms) {
        // idleFor advances the clock and runs only the tasks that fall due within that span. A 150
        // ms delay can therefore be split into 149 and then 1 to find its exact edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The drawable resource an ImageView shows */
    static int shown(View iv) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so tests can
        // compare it with R.drawable constants.
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    /** Row i of a list as its adapter draws it, with the row's listeners */
    static View row(ListView lv, int i) {
        // getView with a null convertView builds a fresh row, whether or not the list has laid out
        // any children.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** A LAN device stand-in the app has linked to (self = the Wi-Fi device, then its sub-devices) */
    static LanDevice linked(Devices self, Devices... subs) throws Exception {
        // The LAN device listens at the configured address and reports the Wi-Fi device together
        // with the given sub-devices.
        LanDevice lan = new LanDevice(StandInSettings.lanDeviceIp, 220, StandInSettings.phoneApMac,
                "k3y".getBytes(), self, subs);
        lan.start();
        // Announcing on the app's UDP port lets the app find the device. The wait then polls
        // App.devList until the app marks it reachable over the LAN.
        lan.announce(App.udpPort);
        waitFor("the LAN link", () -> Utils.getDevPtrFromList(App.devList, self.getId()).isLanReachable());
        return lan;
    }
}
