/*
 * Changes the password from the Settings tab and checks that it took effect on both ends. It also
 * checks that the "show password" box turns both fields into visible-text input. After the reply's
 * toast, the screen must be finishing, the cloud's account must hold the new password, and so must
 * the default user saved in MyPreference.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.SettingPassActivity;
import com.soltera.business.MyPreference;

import org.junit.Test;

/** The password changed from the Settings tab, on the cloud and on the phone. */
public class ChangePasswordTest extends AccountJob {

    @Test
    public void passwordChanged() throws Exception {
        loggedIn();
        click(settingsTab(), R.id.relativeLayoutSettinPass);
        SettingPassActivity pass = next(SettingPassActivity.class);
        // The old password must be the one the account logged in with.
        type(pass, R.id.etSettingPassOpass, PASS);
        type(pass, R.id.etSettingPassNpass, "newpass");
        // the shown passwords stay text fields
        click(pass, R.id.checkBoxSettingPassShowPass);
        for (int id : new int[] {R.id.etSettingPassOpass, R.id.etSettingPassNpass}) {
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) pass.findViewById(id)).getInputType());
        }
        click(pass, R.id.btnSettingPassCommit);

        // Waits for any toast; which one came is asserted after the finishing check.
        waitFor("the reply", () -> lastToast() != null);
        assertTrue(pass.isFinishing());
        assertEquals(str(R.string.settings_tips_edit_profile_success), lastToast());
        assertEquals("newpass", cloud.getAccount(USER).getPass());
        // The saved default user is updated too, so the next start logs in with the new password.
        assertEquals("newpass", MyPreference.getDefUser().getPass());
    }
}
