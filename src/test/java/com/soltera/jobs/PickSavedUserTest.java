/*
 * Runs two steps on one account. First, ending a saved user's session from the cloud with code 623
 * sets App.isBackDeny, and a password typed into the login form then opens MainTabActivity. Next,
 * a saved-user list of two entries is written to preferences and the form's drop-down is used. The
 * entry marked "last" fills the form, picking row 0 replaces it, and the delete icon on row 1
 * removes that entry from the saved list.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.activity.LoginActivity;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.protocol.app.AppCmd02;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A login on the form opens the tabs; the form's drop-down of saved users: one picked into the form, one deleted. */
public class PickSavedUserTest extends AccountJob {

    @Test
    public void savedUserPickedAndDeleted() throws Exception {
        // the cloud refused the saved user before the tabs opened: a login on the form opens them
        cloud.addAccount(USER, PASS, "a@mail.example", "1");
        // The login command below is sent only after App.isIspReady turns true.
        waitFor("the cloud stand-in's greeting", () -> App.isIspReady);
        // USER is stored as both default and last, in the JSON list format MyPreference keeps.
        MyPreference.setUserList(App.mContext, "[{\"user\":\"" + USER + "\",\"pass\":\"" + PASS
                + "\",\"def\":true,\"last\":true}]");
        new AppCmd02().send(USER + App.oemNo, PASS);
        waitFor("the login", () -> cloud.getLoggedInUsers().contains(USER));
        // Ending the session with this code is what the test expects to set App.isBackDeny.
        cloud.endSessions(USER, 623);
        waitFor("the refusal", () -> App.isBackDeny);
        LoginActivity refused = loginForm();
        type(refused, R.id.eLblPassword, PASS);
        click(refused, R.id.btnLogin);
        next(MainTabActivity.class);

        MyPreference.setUserList(App.mContext, "[{\"user\":\"alice\",\"pass\":\"p1\"},"
                + "{\"user\":\"bob\",\"pass\":\"p2\",\"last\":true}]");
        LoginActivity login = loginForm();
        EditText user = login.findViewById(R.id.eLblUsername);
        // bob is marked "last", so the form opens on him even though alice comes first in the
        // list.
        assertEquals("bob", user.getText().toString());

        row(login, 0).performClick();
        assertEquals("alice", user.getText().toString());
        row(login, 1).findViewById(R.id.ivUserDropDel).performClick();
        assertEquals(1, savedUsers().size());
        assertEquals("alice", savedUsers().get(0).getUser());
    }

    /** The drop-down's row at pos, as the open drop-down shows it. */
    private static View row(LoginActivity login, int pos) {
        click(login, R.id.btnDropdown);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        return list.getAdapter().getView(pos, null, list);
    }
}
