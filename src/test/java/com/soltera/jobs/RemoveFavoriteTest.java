/*
 * Starts with two favourites, A and B. A long press on row 0 followed by delete leaves only B,
 * both on the server and in the list. A is then added back, and the dialog is opened on row 0,
 * which is B. While the dialog is open, the clock is moved on so the tab's poll reloads the rows
 * to A, B. Delete must still remove B, the row that was pressed.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.json.objects.Dev24GType00;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A long press on a Favorites row and "delete" remove the favourite on the server and from the list. */
public class RemoveFavoriteTest extends ListScreens {
    private static final String A = "0002AB00000001", B = "0002AB00000002";

    @Test
    public void longPressRemovesFavorite() throws Exception {
        loggedIn(dev(new Dev24GType00(), A, "", true), dev(new Dev24GType00(), B, "", false));
        favorites(A, B);
        AbsListView lv = tab(R.id.radio_button1, FavorateActivity.class).findViewById(R.id.dslvList);
        longPress(lv, 0, R.id.buttonFavorDialogDelFromFavor);
        waitFor("the toast", () -> str(R.string.favorate_tips_del_favor_success).equals(lastToast()));
        assertEquals(1, cloud.getFavorites(USER).size());
        assertEquals(B, cloud.getFavorites(USER).get(0).getDevId());
        assertEquals(Arrays.asList(B), names(lv));

        // the tab's poll changes the rows while the dialog is open: "delete" removes the row pressed
        cloud.addFavorite(USER, A, -1);
        // Calls the listener directly to open the dialog on row 0, which is B at this moment.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        // Moves the main looper's clock 50 seconds on, so the tab's periodic reload runs while the
        // dialog is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        waitFor("the poll", () -> Arrays.asList(A, B).equals(names(lv)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonFavorDialogDelFromFavor));
        waitFor("the toast", () -> str(R.string.favorate_tips_del_favor_success).equals(lastToast()));
        // A is left, so the removed row was B and not the A that row 0 now shows.
        assertEquals(A, cloud.getFavorites(USER).get(0).getDevId());
        assertEquals(1, cloud.getFavorites(USER).size());
    }
}
