/*
 * Starts with one scene of order 3 and covers both uses of the scene edit screen. "+" opens it
 * empty, and after commit the server holds the new scene second, with order 4, one past the last.
 * A long press followed by modify opens it on the existing scene with its name filled in.
 * Committing a new name replaces that name on the server in place.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.ScenarioActivity;
import com.soltera.activity.ScenarioUpdateActivity;
import com.soltera.json.objects.SceneMode;

import java.util.List;

import org.junit.Test;

/** "+" on the Scenes tab creates a named scene after the last one; "modify" on a long press renames one. */
public class EditSceneTest extends ListScreens {

    @Test
    public void createAndRenameScene() throws Exception {
        loggedIn();
        cloud.addScene(USER, "回家", 0, 3);
        ScenarioActivity scenes = tab(R.id.radio_button2, ScenarioActivity.class);
        AbsListView grid = scenes.findViewById(R.id.gridViewScenario);
        waitFor("the scenes", () -> grid.getCount() == 1);

        scenes.findViewById(R.id.buttonScenarioAdd).performClick();
        // next reads the intent the Scenes screen started and opens that screen with its extras,
        // since nothing starts it for the test.
        ScenarioUpdateActivity update = next(scenes, ScenarioUpdateActivity.class);
        ((EditText) update.findViewById(R.id.editTextSceneUpdateName)).setText("阅读");
        update.findViewById(R.id.buttonSceneUpdateCommit).performClick();
        waitFor("the new scene", () -> update.isFinishing());
        List<SceneMode> l = cloud.getScenes(USER);
        assertEquals("阅读", l.get(1).getName());
        // The existing scene has order 3, so the new one is placed at 3 + 1.
        assertEquals(4, l.get(1).getOrder());

        longPress(grid, 0, R.id.buttonSceneDialogModiScene);
        ScenarioUpdateActivity modify = next(scenes, ScenarioUpdateActivity.class);
        EditText name = modify.findViewById(R.id.editTextSceneUpdateName);
        // The edit screen is filled from the scene in row 0, which shows the long press chose that
        // scene.
        assertEquals("回家", name.getText().toString());
        name.setText("到家");
        modify.findViewById(R.id.buttonSceneUpdateCommit).performClick();
        waitFor("the renamed scene", () -> modify.isFinishing());
        assertEquals("到家", cloud.getScenes(USER).get(0).getName());
    }
}
