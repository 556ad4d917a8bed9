/*
 * Sets up one favourite device and one scene, then opens the Devices, Favorites and Scenes tabs
 * and the scene-add form while the server is still up. It then stops the server and checks that
 * each list action answers with the net_server_unreachable text. Everything is opened before the
 * stop, so no screen needs the server to appear. The list tabs report the refusal in a toast,
 * while the scene delete and the scene commit report it through tips().
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.activity.FavorateActivity;
import com.soltera.activity.ScenarioActivity;
import com.soltera.activity.ScenarioUpdateActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;

import org.junit.Test;

/** With the server out of reach, every request of the lists and scenes is refused with net_server_unreachable. */
public class ListsServerDownTest extends ListScreens {

    @Test
    public void listsTellServerUnreachable() throws Exception {
        loggedIn(dev(new Dev24GType00(), "0002AB00000001", "", true));
        favorites("0002AB00000001");
        cloud.addScene(USER, "回家", 0, 0);
        DevicesActivity devices = tab(R.id.radio_button0, DevicesActivity.class);
        FavorateActivity favs = tab(R.id.radio_button1, FavorateActivity.class);
        ScenarioActivity scenes = tab(R.id.radio_button2, ScenarioActivity.class);
        AbsListView grid = scenes.findViewById(R.id.gridViewScenario);
        // The long press on grid row 0 further down needs this scene to be shown first.
        waitFor("the scenes", () -> grid.getCount() == 1);
        scenes.findViewById(R.id.buttonScenarioAdd).performClick();
        ScenarioUpdateActivity add = next(scenes, ScenarioUpdateActivity.class);
        cloud.stop();
        // The refusals below are expected only once the app's own reachability flag is false, so a
        // check made before this could still see requests go out.
        waitFor("the link to drop", () -> !App.netServices.isServerReachable());
        String down = str(R.string.net_server_unreachable);

        click(devices.findViewById(R.id.buttonDevRefresh));
        assertEquals(down, lastToast());
        longPress(devices.getListView(), 0, R.id.buttonDevListDialogAdd2Favor);
        assertEquals(down, lastToast());
        click(favs.findViewById(R.id.buttonFavorRefresh));
        assertEquals(down, lastToast());
        longPress(favs.findViewById(R.id.dslvList), 0, R.id.buttonFavorDialogDelFromFavor);
        assertEquals(down, lastToast());
        // The first click only enters reorder mode. The second click leaves it, and that is when
        // the order would be sent, so that is the request that gets refused.
        scenes.findViewById(R.id.buttonScenarioReorder).performClick();
        click(scenes.findViewById(R.id.buttonScenarioReorder));
        assertEquals(down, lastToast());
        longPress(grid, 0, R.id.buttonSceneDialogDelScene);
        // A scene delete, like the add form's commit below, reports the refusal through tips() and
        // not through a toast.
        assertEquals(down, tips());
        ((EditText) add.findViewById(R.id.editTextSceneUpdateName)).setText("阅读");
        click(add.findViewById(R.id.buttonSceneUpdateCommit));
        assertEquals(down, tips());
    }
}
