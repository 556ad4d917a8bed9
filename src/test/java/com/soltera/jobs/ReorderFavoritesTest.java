/*
 * Starts with three favourites. A's drag handle is pulled from row 0 to just above row 2's bottom,
 * so A ends up last. After 3 s of looper time the new order is sent and the server holds B, C, A.
 * A drag dropped where it started still sends the order. After that, device D added at the cloud
 * is not shown after 30 s but appears with the next poll, 20 s later.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.FavorateDevices;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A favourite dragged by its handle to the end of the list; 3 s later the server holds the new order. */
public class ReorderFavoritesTest extends ListScreens {
    private static final String A = "0002AB00000001", B = "0002AB00000002", C = "0002AB00000003", D = "0002AB00000004";

    @Test
    public void dragReordersFavorites() throws Exception {
        loggedIn(dev(new Dev24GType00(), A, "", true), dev(new Dev24GType00(), B, "", false),
                dev(new Dev24GType00(), C, "", false));
        favorites(A, B, C);
        AbsListView lv = tab(R.id.radio_button1, FavorateActivity.class).findViewById(R.id.dslvList);
        View handle = row(lv, 0).findViewById(R.id.rlDrag);
        // x is the handle's centre. The drag runs from the handle's vertical centre to 4 px above
        // row 2's bottom, so the drop lands inside the last row.
        int x = handle.getWidth() / 2;
        drag(lv, x, handle.getHeight() / 2, x, row(lv, 2).getBottom() - 4);
        assertEquals(Arrays.asList(B, C, A), names(lv));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the toast", () -> str(R.string.favorate_tips_reorder_success).equals(lastToast()));
        List<String> order = new ArrayList<String>();
        for (FavorateDevices f : cloud.getFavorites(USER)) {
            order.add(f.getDevId());
        }
        assertEquals(Arrays.asList(B, C, A), order);

        // a row put back where it was picked up: the tab still polls once per App.RefreshCnt ticks
        handle = row(lv, 0).findViewById(R.id.rlDrag);
        // Clears toasts so the wait below sees the new success toast and not the one from the
        // first drag.
        ShadowToast.reset();
        drag(lv, x, handle.getHeight() / 2, x, handle.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the order sent", () -> str(R.string.favorate_tips_reorder_success).equals(lastToast()));
        cloud.addDevice(USER, dev(new Dev24GType00(), D, "", false));
        cloud.addFavorite(USER, D, 3);
        // 30 s of looper time plus several idle passes still show 3 rows, so the poll has not come
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(3, lv.getCount());
        // Another 20 s brings the next poll, which lists D as a fourth row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor("the next poll", () -> lv.getCount() == 4);
    }
}
