/*
 * Logs in with one device, presses Quit on the Settings tab and then checks the app's state. The
 * Settings screen must be finishing, no default user saved, and the device, favourite and scene
 * lists all empty. A LoginActivity must also open whose form becomes visible with the user name
 * still filled in.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.SettingActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.Dev24GType00;

import org.junit.Test;

/** Logging out from the Settings tab clears the lists and shows the login form. */
public class LogOutTest extends AccountJob {

    @Test
    public void logOutShowsLoginForm() throws Exception {
        loggedIn(dev(new Dev24GType00(), "0002AB00000002", "", true));
        SettingActivity settings = settingsTab();
        click(settings, R.id.relativeLayoutQuit);

        assertTrue(settings.isFinishing());
        assertNull(MyPreference.getDefUser());
        assertTrue(App.devList.isEmpty() && App.favorList.isEmpty() && App.sceneList.isEmpty());
        LoginActivity login = next(LoginActivity.class);
        // The form is not shown at once, so waitFor polls until rlLogin is visible.
        waitFor("the login form", () -> login.findViewById(R.id.rlLogin).isShown());
        // Logging out clears the default user, but the name stays in the login field.
        assertEquals(USER, ((EditText) login.findViewById(R.id.eLblUsername)).getText().toString());
    }
}
