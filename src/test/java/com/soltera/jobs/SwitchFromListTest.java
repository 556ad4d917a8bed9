/*
 * Logs in with a control centre, a one-way socket and a two-way light under the centre. It then
 * clicks power controls in Devices and Favorites rows and waits until both the cloud's copy of the
 * device and the row's icon change. Icons are compared by the drawable resource each ImageView was
 * created from.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.activity.FavorateActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;

import org.junit.Test;

/**
 * The power icon of a Devices row switches a one-way device, the multi-way strip of a
 * Favorites row switches one way of a device under a control centre; the stand-in's device
 * changes and the row shows it.
 */
public class SwitchFromListTest extends ListScreens {
    private static final String CENTER = "0002AB00000001", SOCKET = "0002AB00000002", LIGHT = "01000000A00001";

    @Test
    public void rowsSwitchDevices() throws Exception {
        // cloud.getDevices(USER) keeps this order, which is why the waits below use index 1 for
        // the socket and index 2 for the light.
        loggedIn(dev(new Dev24GType09(), CENTER, ""), dev(new Dev24GType00(), SOCKET, "", false),
                dev(new Dev24GType01(), LIGHT, CENTER, false, false));
        AbsListView devices = tab(R.id.radio_button0, DevicesActivity.class).getListView();
        // The click on row 0 must switch the socket, as the wait below reads index 1 of the cloud
        // list.
        row(devices, 0).findViewById(R.id.list_item_entry_dev_24g_power).performClick();
        waitFor("the socket switched on", () -> cloud.getDevices(USER).get(1).getPower()[0].isOn());
        waitFor("the row showing it", () -> icon(row(devices, 0), R.id.list_item_entry_dev_24g_power)
                == R.drawable.ic_blue_power_on);

        // favorites(LIGHT) makes row 0 of the Favorites list the light.
        favorites(LIGHT);
        AbsListView favs = tab(R.id.radio_button1, FavorateActivity.class).findViewById(R.id.dslvList);
        row(favs, 0).findViewById(R.id.list_item_entry_dev_24g_power).performClick();
        // idle lets the power click's work finish before the strip cell is clicked.
        idle();
        row(favs, 0).findViewById(R.id.dev_unit_mul_power1).performClick();
        // dev_unit_mul_power1 is way 2, so getPower()[1] is checked, and the assertion below
        // confirms that way 1 stayed off.
        waitFor("way 2 of the light switched on", () -> cloud.getDevices(USER).get(2).getPower()[1].isOn());
        waitFor("the strip showing it", () -> icon(row(favs, 0), R.id.dev_unit_mul_power1)
                == R.drawable.ic_blue_power_on);
        assertEquals(R.drawable.ic_blue_power_off, icon(row(favs, 0), R.id.dev_unit_mul_power0));
    }

    private static int icon(View row, int id) {
        // Robolectric's shadow gives the resource id the current drawable was loaded from, so
        // callers compare icons as R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
