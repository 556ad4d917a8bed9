/*
 * Checks that choosing "add to favourites" from a long press on the Devices tab's first row makes
 * a device a favourite at the cloud. The success toast is awaited first, so the cloud's favourite
 * list is read only after the app's reply has come in.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevicesActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType09;

import org.junit.Test;

/** A long press on a Devices row and "add to favourites" make the device a favourite on the server. */
public class AddFavoriteTest extends ListScreens {

    @Test
    public void longPressAddsFavorite() throws Exception {
        loggedIn(dev(new Dev24GType09(), "0002AB00000001", ""), dev(new Dev24GType00(), "0002AB00000002", "", true));
        AbsListView lv = tab(R.id.radio_button0, DevicesActivity.class).getListView();
        longPress(lv, 0, R.id.buttonDevListDialogAdd2Favor);
        waitFor("the toast", () -> str(R.string.devices_tips_add_dev_success).equals(lastToast()));
        // Exactly one favourite, and it is the second device given to loggedIn, so the first
        // device was not added as well.
        assertEquals(1, cloud.getFavorites(USER).size());
        assertEquals("0002AB00000002", cloud.getFavorites(USER).get(0).getDevId());
    }
}
