/*
 * Starts the app with a user already saved as the default and checks three things: the cloud's
 * greeting logs that user in without showing the form, a session the cloud forgets is renewed, and
 * a refusal sends the app back to the login form. SavedUserApp fills the cloud and the preferences
 * in onCreate before the app's own start, so the test method only waits on what the app then does.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.standin.StandInApp;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The app connects to the cloud and keeps the saved user logged in until the cloud refuses it. */
@Config(application = StayLoggedInTest.SavedUserApp.class)
public class StayLoggedInTest extends AccountJob {

    /** The app as a later start finds it: USER saved as the default user, its account on the cloud. */
    public static class SavedUserApp extends StandInApp {
        @Override
        public void onCreate() {
            App.mContext = this; // the Devices classes read it
            // This must come after App.mContext is set, because dev(...) below builds a Devices
            // object.
            cloud.addAccount(USER, PASS, "a@mail.example", "1");
            cloud.addDevice(USER, dev(new Dev24GType00(), "0002AB00000002", "", true));
            // The user list is stored as a JSON array, and def marks USER as the default user, so
            // the app logs in with it on start.
            MyPreference.setUserList(this, "[{\"user\":\"" + USER + "\",\"pass\":\"" + PASS
                    + "\",\"def\":true,\"last\":true}]");
            // This runs last, so the app starts against a cloud and preferences that are already
            // filled.
            super.onCreate();
        }
    }

    @Test
    public void greetingLogsInSavedUserAgainUntilRefused() throws Exception {
        // the cloud's greeting logs the saved user in; the launcher goes straight to the tabs
        waitFor("login on greeting", () -> cloud.getLoggedInUsers().contains(USER) && App.devList.size() == 1);
        open(LoginActivity.class, null);
        MainTabActivity main = next(MainTabActivity.class);

        // the cloud forgot the login: the next request gets FF 8 and the app logs in again
        cloud.endSessions(USER, -1);
        // Refreshing Favorites makes the app send a request, and that request meets the ended
        // session.
        click(tab(main, R.id.radio_button1, FavorateActivity.class), R.id.buttonFavorRefresh);
        waitFor("login after FF 8", () -> cloud.getLoggedInUsers().contains(USER));

        // the cloud refuses the user: back to the login form, the user no longer the default one
        cloud.endSessions(USER, 623);
        waitFor("main closed", main::isFinishing);
        // The refusal clears the default user, so a later start would show the form again.
        assertNull(MyPreference.getDefUser());
        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.findViewById(R.id.rlLogin).isShown());
        // The username stays in the form even though it is no longer the default user.
        assertEquals(USER, ((EditText) login.findViewById(R.id.eLblUsername)).getText().toString());
    }
}
