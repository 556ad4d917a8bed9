/*
 * Stores favourites B then A on the server and logs in again so the app loads them. The Favorites
 * tab must then show them in that stored order rather than in device order. A third favourite
 * added on the server at position 2 appears last, and only after the tab's refresh button is
 * pressed.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.json.objects.Dev24GType00;

import java.util.Arrays;

import org.junit.Test;

/** The Favorites tab lists the account's favourites in their order, and its refresh button reloads them. */
public class ListFavoritesTest extends ListScreens {
    private static final String A = "0002AB00000001", B = "0002AB00000002", C = "0002AB00000003";

    @Test
    public void favoritesTabListsAndRefreshes() throws Exception {
        loggedIn(dev(new Dev24GType00(), A, "", true), dev(new Dev24GType00(), B, "", false),
                dev(new Dev24GType00(), C, "", false));
        // favorites logs in again and waits until App.favorList holds both entries, so they are
        // there before the tab is built.
        favorites(B, A);
        FavorateActivity fav = tab(R.id.radio_button1, FavorateActivity.class);
        AbsListView lv = fav.findViewById(R.id.dslvList);
        assertEquals(Arrays.asList(B, A), names(lv));

        cloud.addFavorite(USER, C, 2);
        fav.findViewById(R.id.buttonFavorRefresh).performClick();
        // Polled, because the refresh answer arrives asynchronously.
        waitFor("the new favourite's row", () -> lv.getCount() == 3);
        assertEquals(Arrays.asList(B, A, C), names(lv));
    }
}
