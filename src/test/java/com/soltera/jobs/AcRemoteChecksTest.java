/*
 * Logs in with two air conditioners: an offline type-05 one that has a room temperature, and a
 * type-0A one without a reading. The device screens must finish with an exception toast when the
 * extra names an id the list lacks, and the readings screen must finish for the offline device.
 * Room temperature must be hidden both when offline and when there is no reading, while a key
 * press still goes out and the server's offline error is shown. The list rows' power panel must
 * turn the online device on and refuse the offline one at once.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.activity.DevSettingT05Activity;
import com.soltera.activity.DevSettingT0AActivity;
import com.soltera.activity.DevT05GroupSearchActivity;
import com.soltera.activity.DevT0AShowExtrasActivity;
import com.soltera.business.CvMapping;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.standin.CloudServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The air-conditioner screens for a device the list no longer holds, an offline device and
 * one without a room temperature reading, and the power panel of their list rows.
 */
public class AcRemoteChecksTest extends CameraAcCase {
    private static final String OFFLINE = "0005AB00000001";
    private static final String NO_READING = "000AAB00000001";

    @Test
    public void missingOfflineNoReadingAndRowPower() throws Exception {
        Dev24GType05 offline = dev(new Dev24GType05(), OFFLINE, "", true);
        offline.setOnline(false);
        offline.setRoomtemp(24);
        // NO_READING is passed second, so it is the server's device at index 1 that held reads.
        loggedIn(offline, dev(new Dev24GType0A(), NO_READING, "", false));

        for (Class<? extends Activity> c : Arrays.asList(DevSettingT05Activity.class,
                DevSettingT0AActivity.class, DevT05GroupSearchActivity.class)) {
            // Only create is run, because the screen finishes during create when the id is not in
            // the list.
            Activity a = Robolectric.buildActivity(c, intent(c, "0005AB0000FFFF")).create().get();
            assertTrue(a.isFinishing());
            assertEquals(str(R.string.devices_tips_show_dev_exception), lastToast());
        }
        // The readings screen only serves an energy-metering air conditioner.
        assertTrue(Robolectric.buildActivity(DevT0AShowExtrasActivity.class,
                intent(DevT0AShowExtrasActivity.class, OFFLINE)).create().get().isFinishing());

        // Offline: no room temperature; a key still goes out and the platform's refusal is shown.
        DevSettingT05Activity a = open(DevSettingT05Activity.class, devId(OFFLINE)).get();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llRoomTemp).getVisibility());
        press(a, R.id.button_tup);
        // The expected text is whatever CvMapping gives the server's offline error code, so the
        // check follows the mapping.
        String refused = str(CvMapping.getResIdByIdx(CloudServer.ERR_DEV_OFFLINE));
        waitFor("the refusal", () -> refused.equals(lastToast()));

        // 127 means no reading.
        DevSettingT0AActivity b = open(DevSettingT0AActivity.class, devId(NO_READING)).get();
        assertEquals(View.INVISIBLE, b.findViewById(R.id.llRoomTemp).getVisibility());

        // The power panel of their list rows: power is bit 0 of sysflag; offline is refused at once.
        ListView list = open(DevicesActivity.class, null).get().getListView();
        // Opens NO_READING's power panel and presses its first button; the server's copy is polled
        // until it is on.
        powerPanel(list, NO_READING, R.id.dev_unit_mul_power1);
        waitFor("the air conditioner on", () -> held().getPower()[0].isOn());
        // Turning it on sets bit 0 of sysflag, so sysflag & 1 is 1.
        assertEquals(1, held().getSysflag() & 1);
        powerPanel(list, OFFLINE, R.id.dev_unit_mul_power1);
        // The offline device is refused with a toast straight away, with no wait for a reply.
        assertEquals(str(R.string.net_offline), lastToast());
    }

    /**
     * Presses the row's power entry, then the given button in the panel it opens, and lets the
     * queued work run.
     */
    private static void powerPanel(ListView list, String id, int button) throws InterruptedException {
        row(list, id).findViewById(R.id.list_item_entry_dev_24g_power).performClick();
        row(list, id).findViewById(button).performClick();
        idle();
    }

    private static Dev24GType0A held() {
        // Reads the server's copy of the type-0A device, not the list's copy.
        return (Dev24GType0A) cloud.getDevices(USER).get(1);
    }

    private static Intent intent(Class<? extends Activity> c, String id) {
        // Puts the device id extras on an explicit Intent, for screens that are only created.
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtras(devId(id));
    }
}
