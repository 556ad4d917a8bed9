/*
 * Adds three scenes at positions 0, 1 and 2 and checks that the grid shows them in that order. In
 * reorder mode, the first scene is dragged from its centre to the second scene's centre. Pressing
 * the reorder button again saves the order, and the server then holds the first two scenes
 * swapped.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.ScenarioActivity;
import com.soltera.json.objects.SceneMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Scenes tab lists the server's scenes; a scene dragged in reorder mode keeps its new place on the server. */
public class ReorderScenesTest extends ListScreens {

    @Test
    public void scenesListAndReorder() throws Exception {
        loggedIn();
        cloud.addScene(USER, "回家", 0, 0);
        cloud.addScene(USER, "离家", 1, 1);
        cloud.addScene(USER, "睡眠", 2, 2);
        ScenarioActivity scenes = tab(R.id.radio_button2, ScenarioActivity.class);
        AbsListView grid = scenes.findViewById(R.id.gridViewScenario);
        waitFor("the scenes", () -> grid.getCount() == 3);
        assertEquals(Arrays.asList("回家", "离家", "睡眠"), texts(grid, R.id.title));

        scenes.findViewById(R.id.buttonScenarioReorder).performClick();
        // Lets the grid lay out in reorder mode before the rows' positions are read.
        idle();
        View from = row(grid, 0), to = row(grid, 1);
        // Each centre is left plus half the width and top plus half the height, in grid
        // coordinates.
        drag(grid, from.getLeft() + from.getWidth() / 2, from.getTop() + from.getHeight() / 2,
                to.getLeft() + to.getWidth() / 2, to.getTop() + to.getHeight() / 2);
        scenes.findViewById(R.id.buttonScenarioReorder).performClick();
        waitFor("the toast", () -> str(R.string.scenario_tips_update_sce_success).equals(lastToast()));
        List<String> names = new ArrayList<String>();
        for (SceneMode s : cloud.getScenes(USER)) {
            names.add(s.getName());
        }
        assertEquals(Arrays.asList("离家", "回家", "睡眠"), names);
    }
}
