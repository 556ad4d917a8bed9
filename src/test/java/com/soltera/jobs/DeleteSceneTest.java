/*
 * Checks the long-press menu of the Scenes grid with two scenes on the server. Choosing delete on
 * the first removes it remotely and from the grid, leaving only the second title. The test then
 * holds a finger on a tile through real touch events. This shows that a long press opens only the
 * operations dialog and starts no other activity.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.ScenarioActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** "delete" on a long-pressed scene removes it on the server and from the Scenes tab. */
public class DeleteSceneTest extends ListScreens {

    @Test
    public void longPressDeletesScene() throws Exception {
        loggedIn();
        cloud.addScene(USER, "回家", 0, 0);
        cloud.addScene(USER, "离家", 1, 1);
        AbsListView grid = tab(R.id.radio_button2, ScenarioActivity.class).findViewById(R.id.gridViewScenario);
        // The grid is filled from a server reply, so the count is polled rather than read at once.
        waitFor("the scenes", () -> grid.getCount() == 2);
        longPress(grid, 0, R.id.buttonSceneDialogDelScene);
        waitFor("the toast", () -> str(R.string.scenario_tips_del_sce_success).equals(lastToast()));
        assertEquals(1, cloud.getScenes(USER).size());
        assertEquals(Arrays.asList("离家"), texts(grid, R.id.title));

        // a finger held on a scene opens the operations only, not also the scene's devices
        View tile = row(grid, 0);
        // This is the centre of the tile in the grid's own coordinates, and hold converts it to
        // screen coordinates.
        hold(grid, tile.getLeft() + tile.getWidth() / 2, tile.getTop() + tile.getHeight() / 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null here means no activity start was recorded, so lifting the finger did not also
        // open the scene's devices.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
