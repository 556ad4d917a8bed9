/*
 * Runs Exec on a scene with no devices first, which must report no_devices. Then it runs Exec on a
 * six-row scene, with choreographer frames paused and the clock moved by tick. Lamp A takes the
 * centre first, so lamp B shows waiting 150 ms in and is sent only later. The final per-row
 * statuses, the LAN lamp's power and the cloud devices' power are checked last.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.ScenarioDevEditActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneMode;
import com.soltera.standin.LanDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * "Exec" on ScenarioDevEditActivity switches the scene's devices one per parent every 200 ms,
 * skips offline and disabled entries, marks an FF-refused one failed and, when a device never
 * answers, ends with scenario_dev_edit_tips_fail_left.
 */
public class RunSceneTest extends DeviceControlSupport {
    private static final String CENTER = "0002AB00000001";
    private static final String LAMP_A = "01000000A00001";
    private static final String LAMP_B = "01000000A00002"; // the center does not answer for it
    private static final String SOCKET = "0002AB00000002";
    private static final String REFUSED = "0002AB00000003";
    private static final String OFFLINE = "0002AB00000004";
    private static final String DISABLED = "0002AB00000005";

    @Test
    public void execSwitchesDevicesAndReportsFailures() throws Exception {
        // Marked offline before loggedIn, so the app's own list already has it offline.
        Devices offline = dev(new Dev24GType00(), OFFLINE, "", false);
        offline.setOnline(false);
        loggedIn(dev(new Dev24GType09(), CENTER, ""), dev(new Dev24GType01(), LAMP_A, CENTER, false),
                dev(new Dev24GType01(), LAMP_B, CENTER, false), dev(new Dev24GType00(), SOCKET, "", false),
                dev(new Dev24GType00(), REFUSED, "", false), offline, dev(new Dev24GType00(), DISABLED, "", false));
        // Only the centre and lamp A are put on the LAN device, so lamp B stays unknown there and
        // never answers.
        LanDevice lan = linked(dev(new Dev24GType09(), CENTER, ""), dev(new Dev24GType01(), LAMP_A, CENTER, false));
        // Set offline at the cloud only after login, so the app still sends to it and the command
        // is refused.
        atCloud(REFUSED).setOnline(false); // the app does not know it yet

        // A scene with no devices, used to check that Exec reports there is nothing to run.
        Activity empty = open(ScenarioDevEditActivity.class, scene(cloud.addScene(USER, "空", 1, 1))).get();
        empty.findViewById(R.id.buttonSceneExec).performClick();
        assertEquals(str(R.string.scenario_dev_edit_tips_no_devices), lastToast());

        SceneMode scene = cloud.addScene(USER, "回家", 0, 0);
        // The order of these entries fixes the row order checked below, with the disabled entry
        // added last as row 5.
        for (Devices d : new Devices[] { dev(new Dev24GType01(), LAMP_A, CENTER, true),
                dev(new Dev24GType01(), LAMP_B, CENTER, true), dev(new Dev24GType00(), SOCKET, "", true),
                dev(new Dev24GType00(), REFUSED, "", true), dev(new Dev24GType00(), OFFLINE, "", true) }) {
            cloud.addSceneDevice(USER, scene.getId(), d, true);
        }
        cloud.addSceneDevice(USER, scene.getId(), dev(new Dev24GType00(), DISABLED, "", true), false);
        ScenarioDevEditActivity a = open(ScenarioDevEditActivity.class, scene(scene)).get();
        ListView lv = a.getListView();
        // Six rows: the five enabled entries plus the disabled one.
        waitFor("the scene's devices listed", () -> lv.getAdapter().getCount() == 6);

        ShadowChoreographer.setPaused(true); // frames drawn must not move the clock on
        a.findViewById(R.id.buttonSceneExec).performClick();
        // 100 ms in, row 0 (lamp A) has already left the waiting state.
        tick(100);
        String waiting = str(R.string.ui_scene_exec_waiting);
        assertNotEquals(waiting, status(lv, 0));
        tick(50);
        // At 150 ms lamp B, which shares lamp A's centre, must still be waiting.
        assertEquals(waiting, status(lv, 1)); // lamp A has the center's turn for 200 ms
        waitFor("lamp B's turn", () -> str(R.string.ui_scene_exec_sent).equals(status(lv, 1)));
        waitFor("the run's end", () -> str(R.string.scenario_dev_edit_tips_fail_left).equals(lastToast()));

        // Expected statuses by row: lamp A done, lamp B failed (no answer), socket done, refused
        // failed, offline offline, disabled skipped.
        int[] shown = { R.string.ui_scene_exec_done, R.string.ui_scene_exec_failed, R.string.ui_scene_exec_done,
                R.string.ui_scene_exec_failed, R.string.ui_scene_exec_offline, R.string.ui_scene_exec_skipped };
        for (int i = 0; i < shown.length; i++) {
            assertEquals("row " + i, str(shown[i]), status(lv, i));
        }
        // Index 1 is lamp A, in the order the devices were given to linked.
        assertTrue(lan.getDevices().get(1).getPower()[0].isOn());
        assertTrue(atCloud(SOCKET).getPower()[0].isOn());
        // The disabled entry is skipped, so its device at the cloud stays off.
        assertFalse(atCloud(DISABLED).getPower()[0].isOn());
        lan.stop();
    }

    /**
     * Packs the scene under the key "scene", the extra that both callers pass when opening
     * ScenarioDevEditActivity.
     */
    private static Bundle scene(SceneMode sm) {
        Bundle b = new Bundle();
        b.putSerializable("scene", sm);
        return b;
    }

    /**
     * Reads the tvSceneDevStatus text of the row at index i.
     */
    private static String status(ListView lv, int i) {
        return ((TextView) row(lv, i).findViewById(R.id.tvSceneDevStatus)).getText().toString();
    }
}
