/*
 * Opens the control grid of a two-way socket, switches way 2, and checks the cloud and the cell's
 * label. It then opens the grid again with the socket also reachable on the LAN and stops the
 * cloud. A click must then only show the server-unreachable toast and leave the LAN device
 * unchanged.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT0to3Activity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.standin.LanDevice;

import org.junit.Test;

/** A grid cell of DevSettingT0to3Activity switches that way of a socket, switch or light. */
public class SwitchWaysTest extends DeviceControlSupport {
    private static final String SOCKET = "0002AB00000002";

    @Test
    public void cellSwitchesItsWayAndNothingGoesOutWhileServerIsDown() throws Exception {
        loggedIn(dev(new Dev24GType00(), SOCKET, "", true, false));
        GridView grid = open(DevSettingT0to3Activity.class, devId(SOCKET)).get().findViewById(R.id.gvDevSetting);
        // The cell text is its content description, so the checks do not depend on icons.
        assertEquals(str(R.string.lbl_state_off), cell(grid, 1));
        grid.performItemClick(null, 1, 1);
        waitFor("way 2 shown on", () -> str(R.string.lbl_state_on).equals(cell(grid, 1)));
        assertTrue(atCloud(SOCKET).getPower()[1].isOn());
        // Way 1 started on and must stay on, because switching one way leaves the other as it was.
        assertTrue(atCloud(SOCKET).getPower()[0].isOn());

        // The socket is reachable on the LAN, yet with the server down the screen sends nothing.
        LanDevice lan = linked(dev(new Dev24GType00(), SOCKET, "", true, true));
        GridView again = open(DevSettingT0to3Activity.class, devId(SOCKET)).get().findViewById(R.id.gvDevSetting);
        cloud.stop();
        // The test waits until the app itself sees the server gone, or the click could still go to
        // the cloud.
        waitFor("the server gone", () -> !App.netServices.isServerReachable());
        again.performItemClick(null, 0, 0);
        assertEquals(str(R.string.net_server_unreachable), lastToast());
        // Pending work runs before the check that nothing reached the LAN device.
        idle();
        assertTrue(lan.getDevices().get(0).getPower()[0].isOn());
        lan.stop();
    }

    private static String cell(GridView grid, int i) {
        // Builds the cell's view fresh from the adapter and reads the content description of its
        // first child, which is the current on or off label.
        return ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0).getContentDescription().toString();
    }
}
