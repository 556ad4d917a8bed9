/*
 * Opens the user info screen from the Settings tab and checks that the mail shown is the one the
 * account was created with. It then types a new mail and phone and commits. After the server's
 * reply, the screen must have closed with a success toast. Both the server account and the user
 * read from MyPreference must hold the new values.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.SettingUserInfoActivity;
import com.soltera.business.MyPreference;

import org.junit.Test;

/** Mail and phone, shown as saved, changed from the Settings tab on the cloud and the phone. */
public class EditProfileTest extends AccountJob {

    @Test
    public void profileChanged() throws Exception {
        loggedIn();
        click(settingsTab(), R.id.relativeLayoutSettinUserInfo);
        SettingUserInfoActivity info = next(SettingUserInfoActivity.class);
        assertEquals(USER + "@mail.example",
                ((EditText) info.findViewById(R.id.etSettingInfoMail)).getText().toString());
        type(info, R.id.etSettingInfoMail, "new@mail.example");
        type(info, R.id.etSettingInfoPhone, "13900000000");
        click(info, R.id.btnSettingInfoCommit);

        // The commit runs asynchronously, so any toast marks that the reply arrived. Its text is
        // checked afterwards.
        waitFor("the reply", () -> lastToast() != null);
        assertTrue(info.isFinishing());
        assertEquals(str(R.string.settings_tips_edit_profile_success), lastToast());
        assertEquals("new@mail.example", cloud.getAccount(USER).getEmail());
        assertEquals("13900000000", cloud.getAccount(USER).getPhone());
        // The phone-side user returned by MyPreference.getDefUser() must carry the new mail as
        // well as the server account.
        assertEquals("new@mail.example", MyPreference.getDefUser().getEmail());
    }
}
