/*
 * Runs an update server that offers release "1.1" and starts the login screen. The test checks
 * that the update dialog names that version and that declining it leads to the login form. After
 * login, it unticks the Settings tab's update box, so the preference turns false. A second start
 * must then go straight to the main tabs, and the version path must have been hit exactly once in
 * all. The server is stopped in finally, so a failed assertion never leaves it running.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.activity.R;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.standin.StandInSettings;
import com.soltera.standin.UpdateServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start offers a newer release; the Settings tab's box turns the check off. */
public class CheckUpdateTest extends AccountJob {

    @Test
    public void newerReleaseOfferedUntilCheckTurnedOff() throws Exception {
        UpdateServer update = new UpdateServer(StandInSettings.updateHost, StandInSettings.updatePort);
        update.setRelease(2, "1.1", false, new byte[] {1});
        update.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(login.getString(R.string.ui_update_msg, "1.1"), dialogText());
            // The negative button declines the update, and the start goes on to the login form.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("the login form", () -> login.findViewById(R.id.rlLogin).isShown());

            loggedIn();
            CheckBox check = settingsTab().findViewById(R.id.checkboxSettingUpdate);
            // The box starts ticked, matching the check the first start already made.
            assertTrue(check.isChecked());
            check.performClick();
            assertFalse(MyPreference.getCheckUpdate(App.mContext));
            // the next start asks for no update and goes on to the saved user's tabs
            open(LoginActivity.class, null);
            next(MainTabActivity.class);
            // One hit in total: only the first start asked for the version, so the unticked box
            // stopped the second one.
            assertEquals(1, update.getHits(UpdateServer.VERSION_PATH));
        } finally {
            update.stop();
        }
    }
}
