/*
 * Opens the tabs, presses Back on Favorites, checks the quit confirmation text and then confirms.
 * The app ends with System.exit, so NoExit is installed as the security manager for that click
 * only. It turns the exit into a SecurityException whose message carries the status. The previous
 * manager is put back in finally, whatever the outcome. Afterwards both activities must be
 * finishing and the saved device list must hold the device's id.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.Dev24GType00;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back on a tab, confirmed, saves the lists for the next start and ends the app. */
public class QuitAppTest extends AccountJob {

    /** Turns the app's System.exit into an exception the test sees. */
    private static class NoExit extends SecurityManager {
        /**
         * Left empty so that every other permission check passes and only exit is blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // For status 0 this gives "exit 0", the message asserted below.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void confirmedBackSavesListsAndExits() throws Exception {
        loggedIn(dev(new Dev24GType00(), "0002AB00000002", "", true));
        MainTabActivity main = open(MainTabActivity.class, null).get();
        FavorateActivity favorites = tab(main, R.id.radio_button1, FavorateActivity.class);
        favorites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(str(R.string.utils_tips_confirm_quit), dialogText());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle() runs the queued main-thread work. If the app never exits, fail throws an
            // AssertionError, which the catch below does not take.
            idle();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Without this, the blocking manager would stay installed for every later test in the
            // JVM.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing() && favorites.isFinishing());
        assertTrue(MyPreference.getDevList(App.mContext).contains("0002AB00000002"));
    }
}
