/*
 * Sets up a control centre, an offline socket, a socket that is a favourite and one without a
 * known state, plus sixteen scenes. It then tries what each list must refuse. Switching the
 * offline row or the stateless row shows a toast. Adding the centre as a favourite is refused in
 * the app, adding the existing favourite again is refused by the server, and one favourite
 * remains. On the Scenes tab, "+" shows the limit toast and starts nothing, and a blank name
 * brings a tips dialog while the name stays unchanged.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.activity.ScenarioActivity;
import com.soltera.activity.ScenarioUpdateActivity;
import com.soltera.business.CvMapping;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.Devices;
import com.soltera.standin.CloudServer;

import org.junit.Test;

/**
 * What the lists and scenes refuse: a control centre as a favourite, switching an offline device or
 * one without a known state, a favourite the server refuses, a 17th scene, a scene without a name.
 */
public class ListChecksTest extends ListScreens {

    @Test
    public void listsRefuseWhatTheyCannotDo() throws Exception {
        Devices offline = dev(new Dev24GType00(), "0002AB00000002", "", false);
        offline.setOnline(false);
        loggedIn(dev(new Dev24GType09(), "0002AB00000001", ""), offline,
                dev(new Dev24GType00(), "0002AB00000003", "", true), dev(new Dev24GType00(), "0002AB00000004", ""));
        cloud.addFavorite(USER, "0002AB00000003", 0);
        // Sixteen scenes are stored, so one more would be the 17th that the Scenes tab must
        // refuse.
        for (int i = 0; i < 16; i++) {
            cloud.addScene(USER, "情景" + i, 0, i);
        }
        // rows: the offline socket, the favourite, the one without state, then the centre
        AbsListView lv = tab(R.id.radio_button0, DevicesActivity.class).getListView();
        // click clears earlier toasts and dialogs, so lastToast() can only report this click.
        click(row(lv, 0).findViewById(R.id.list_item_entry_dev_24g_power));
        assertEquals(str(R.string.net_offline), lastToast());
        click(row(lv, 2).findViewById(R.id.list_item_entry_dev_24g_power));
        assertEquals(str(R.string.devices_tips_state_unavailable), lastToast());
        // Row 3 is the control centre. Its refusal is an in-app toast that is read without
        // waiting.
        longPress(lv, 3, R.id.buttonDevListDialogAdd2Favor);
        assertEquals(str(R.string.utils_tips_invalid_operation), lastToast());
        // Row 1 is already a favourite, so the request goes out and the server answers with
        // ERR_OPERATION. The test expects the text CvMapping maps that code to.
        longPress(lv, 1, R.id.buttonDevListDialogAdd2Favor);
        waitFor("the server's refusal", () -> lastToast() != null);
        assertEquals(str(CvMapping.getResIdByIdx(CloudServer.ERR_OPERATION)), lastToast());
        // The refusal leaves only the one favourite added above.
        assertEquals(1, cloud.getFavorites(USER).size());

        ScenarioActivity scenes = tab(R.id.radio_button2, ScenarioActivity.class);
        AbsListView grid = scenes.findViewById(R.id.gridViewScenario);
        waitFor("the scenes", () -> grid.getCount() == 16);
        click(scenes.findViewById(R.id.buttonScenarioAdd));
        assertEquals(str(R.string.scenario_tips_reach_max), lastToast());
        // No activity start was recorded, so the add screen never opened.
        assertNull(shadowOf(scenes).getNextStartedActivity());
        longPress(grid, 0, R.id.buttonSceneDialogModiScene);
        ScenarioUpdateActivity modify = next(scenes, ScenarioUpdateActivity.class);
        ((EditText) modify.findViewById(R.id.editTextSceneUpdateName)).setText(" ");
        click(modify.findViewById(R.id.buttonSceneUpdateCommit));
        // A blank name is reported in a tips dialog rather than a toast, so tips() reads the
        // latest alert dialog.
        assertEquals(str(R.string.scenario_update_tips_name_notempty), tips());
        // The scene keeps its old name, so no rename reached the server.
        assertEquals("情景0", cloud.getScenes(USER).get(0).getName());
    }
}
