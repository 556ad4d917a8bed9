/*
 * Adds a socket and a lamp to one scene, both enabled, and opens the scene's edit screen. Toggling
 * row 0's switch must show disabled at the cloud. Deleting row 1 must leave only the socket, both
 * in the list and on the server. Finally the server is stopped, and the next toggle must be
 * refused at once with the unreachable toast.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.activity.ScenarioDevEditActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.ItemSceneDevices;

import java.util.List;

import org.junit.Test;

/** ScenarioDevEditActivity lists a scene's devices; a row's switch and delete change them. */
public class SceneDevicesTest extends DeviceControlSupport {
    private static final String SOCKET = "0002AB00000002";
    private static final String LAMP = "0002AB00000003";

    @Test
    public void listSwitchAndDeleteRows() throws Exception {
        loggedIn(dev(new Dev24GType00(), SOCKET, "", false), dev(new Dev24GType00(), LAMP, "", false));
        SceneMode scene = cloud.addScene(USER, "回家", 0, 0);
        cloud.addSceneDevice(USER, scene.getId(), dev(new Dev24GType00(), SOCKET, "", true), true);
        cloud.addSceneDevice(USER, scene.getId(), dev(new Dev24GType00(), LAMP, "", true), true);
        Bundle b = new Bundle();
        b.putSerializable("scene", scene);
        ListView lv = open(ScenarioDevEditActivity.class, b).get().getListView();
        waitFor("the scene's devices listed", () -> lv.getAdapter().getCount() == 2);

        row(lv, 0).findViewById(R.id.swSceneDevEnabled).performClick();
        waitFor("the change confirmed", () -> str(R.string.scenario_dev_edit_tips_update_success).equals(lastToast()));
        List<ItemSceneDevices> atCloud = cloud.getSceneDevices(USER, scene.getId());
        assertFalse(atCloud.get(0).getScenedev().isEnabled());

        row(lv, 1).findViewById(R.id.ivSceneDevDel).performClick();
        // the reply, taken on the network thread, leaves the rows to the main thread and the ListView
        for (int i = 0; i < 200 && lv.getAdapter().getCount() == 2; i++) {
            Thread.sleep(10);
        }
        // The ListView's own count must match the adapter's, which shows the list was told of the
        // change and is not holding a stale count.
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        waitFor("the delete confirmed", () -> str(R.string.scenario_dev_edit_tips_del_success).equals(lastToast()));
        assertEquals(1, lv.getAdapter().getCount());
        atCloud = cloud.getSceneDevices(USER, scene.getId());
        assertEquals(1, atCloud.size());
        // The socket remains, so the deleted row 1 was the lamp.
        assertEquals(SOCKET, atCloud.get(0).getCtrlinfo().getId());

        cloud.stop();
        waitFor("the server gone", () -> !App.netServices.isServerReachable());
        row(lv, 0).findViewById(R.id.swSceneDevEnabled).performClick();
        // The toast is checked straight after the click with no wait, so the refusal must appear
        // while the click is handled.
        assertEquals(str(R.string.net_server_unreachable), lastToast());
    }
}
