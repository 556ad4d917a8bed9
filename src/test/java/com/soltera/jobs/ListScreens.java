/*
 * Shared helpers for the list and scene tests. tab() hands out the screen behind a tab of one
 * MainTabActivity, which it opens when none is held. next() opens whatever a screen started, and
 * row, texts and names read the laid-out rows. click and longPress clear earlier toasts and
 * dialogs before acting, so lastToast() and tips() report only that action. drag, hold and touch
 * send MotionEvents through the root view, moving the looper clock 20 ms after each.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.protocol.app.AppCmd02;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the lists and scenes share: the tabs of MainTabActivity, their rows, their dialogs. */
abstract class ListScreens extends AppTestCase {
    /**
     * Opened by tab() when it is null and reused after that.
     */
    private static MainTabActivity main;

    /**
     * The screen of the tab a radio button selects on MainTabActivity (opened once, as LoginActivity
     * opens it), started from the Intent the tab holds: Robolectric's TabHost starts none.
     */
    static <T extends Activity> T tab(int radioId, Class<T> cls) {
        if (main == null) {
            main = open(MainTabActivity.class, null).get();
        }
        return tab(main, radioId, cls);
    }

    /**
     * The stand-in holds these favourites, in this order, when the app logs in (again, as after any
     * reconnection): the app loads them with AppCmd2C.
     */
    static void favorites(String... ids) throws InterruptedException {
        // The loop index becomes each favourite's order, so the ids are stored in the order given.
        for (int i = 0; i < ids.length; i++) {
            cloud.addFavorite(USER, ids[i], i);
        }
        // Logging in again makes the app load the favourites. The wait ends when App.favorList has
        // one entry per id.
        new AppCmd02().send(USER + App.oemNo, PASS);
        waitFor("the favourites", () -> App.favorList.size() == ids.length);
    }

    /** The screen that from started last, asserted to be cls, started with the intent from gave it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Only the extras of the recorded intent are passed to open, which builds and starts cls.
        Intent it = started(from);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return open(cls, it.getExtras()).get();
    }

    /** The row the list shows at pos (the screen is laid out on idle). */
    static View row(AbsListView lv, int pos) {
        // getChildAt counts from the first visible row, so pos is shifted by
        // getFirstVisiblePosition. A row that is not laid out gives null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    /** The texts of the view with this id in every row, in the order shown. */
    static List<String> texts(AbsListView lv, int id) {
        List<String> l = new ArrayList<String>();
        // Walks every adapter position, so every row must be laid out. For a row off screen, row()
        // gives null.
        for (int i = 0; i < lv.getCount(); i++) {
            l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
        }
        return l;
    }

    /** The device names of a Devices or Favorites list. */
    static List<String> names(AbsListView lv) {
        return texts(lv, R.id.list_item_entry_dev_24g_name);
    }

    /** A click on the view, earlier toasts and tips forgotten (lastToast() and tips() tell what it showed). */
    static void click(View v) {
        // Both records are cleared first, so a message left over from an earlier step cannot
        // satisfy an assertion.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        v.performClick();
        // idle runs what the click posted, so any toast or dialog exists by the time this returns.
        idle();
    }

    /** A long press on the row at pos, then a click on the button of the dialog it opens. */
    static void longPress(AbsListView lv, int pos, int buttonId) {
        // The listener is called directly, with pos as both position and id, skipping the touch
        // path that hold() exercises.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
        // The dialog the long press opened is the latest one, and its button is clicked through
        // click().
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    /** The message of the last tips dialog (Utils.showTips). */
    static String tips() {
        // click() clears alert dialogs beforehand, so the latest one is the dialog the click
        // showed.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A finger put on (x, y) of the view, moved in steps to (toX, toY) and lifted, as the screen sends it. */
    static void drag(View v, int x, int y, int toX, int toY) {
        // All events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Ten even steps with integer division. For example, going from x 0 to 95 the moves
            // land on 9, 19, 28 and so on up to 95.
            touch(v, down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(v, down, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A finger held on (x, y) of the view for a second, as for a long press, and lifted. */
    static void hold(View v, int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, x, y);
        // One second on the looper clock exceeds the usual long-press timeout, so the long-press
        // callback fires before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(v, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View v, long down, int action, int x, int y) {
        // getLocationOnScreen gives v's origin. Adding it turns the view-relative x and y into
        // screen coordinates for the root view.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        // Dispatching from the root lets the hierarchy route the event the way the system would.
        v.getRootView().dispatchTouchEvent(e);
        // obtain() draws the event from a pool, so it is recycled once it has been dispatched.
        e.recycle();
        // Moving 20 ms after each event lets posted work and timers run between events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
