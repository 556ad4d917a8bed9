/*
 * Logs in with a control centre and a switched device and checks the Devices tab lists the
 * switched one first. A device added to the server afterwards appears only after the refresh
 * button is pressed. It takes its place among the switched devices, still before the centre.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;

import java.util.Arrays;

import org.junit.Test;

/** The Devices tab lists the account's devices, and its refresh button loads the server's list again. */
public class ListDevicesTest extends ListScreens {

    @Test
    public void devicesTabListsAndRefreshes() throws Exception {
        loggedIn(dev(new Dev24GType09(), "0002AB00000001", ""), dev(new Dev24GType00(), "0002AB00000002", "", true));
        ListView lv = tab(R.id.radio_button0, DevicesActivity.class).getListView();
        // the control centre (type 09) is listed after the devices that are switched
        assertEquals(Arrays.asList("0002AB00000002", "0002AB00000001"), names(lv));

        cloud.addDevice(USER, dev(new Dev24GType01(), "01000000A00001", "0002AB00000001", false));
        // The refresh button sits on the tab's root view, not inside the list.
        lv.getRootView().findViewById(R.id.buttonDevRefresh).performClick();
        // The reload answer arrives asynchronously, so the count is polled until the third row
        // appears.
        waitFor("the new device's row", () -> lv.getCount() == 3);
        assertEquals(Arrays.asList("0002AB00000002", "01000000A00001", "0002AB00000001"), names(lv));
    }
}
