/*
 * Drives the login, register, reset, password and profile screens with empty or malformed input
 * and reads the tip dialog each commit shows, using AccountJob's type, click and tip helpers. The
 * cloud server's records are checked at the end to show that none of the refused forms reached it.
 */
package com.soltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaza.activity.R;
import com.soltera.jobs.AccountJob;

import org.junit.Test;

/** The account screens' checks of what the user typed: a tip, and nothing sent to the cloud. */
public class AccountInputChecksTest extends AccountJob {

    @Test
    public void badInputGetsTipAndSendsNothing() throws Exception {
        // loginForm returns only once the app is ready and the login form is visible, so the
        // clicks below land on a live form.
        LoginActivity login = loginForm();
        click(login, R.id.btnDropdown);
        assertEquals("无记录", lastToast());
        // Login with both fields empty is refused with the empty-user tip.
        assertEquals(str(R.string.login_tips_user_notempty), tip(login, R.id.btnLogin));

        RegisterActivity reg = open(RegisterActivity.class, null).get();
        type(reg, R.id.etRegisterUser, "bob01");
        type(reg, R.id.etRegisterPass, "pw1");
        // The mail field is still empty here, so the empty-field tip comes before any format
        // check.
        assertEquals(str(R.string.register_tips_notempty), tip(reg, R.id.buttonRegisterSubmit));
        type(reg, R.id.etRegisterMail, "bob@mail.example");
        // With every field filled, a four-character user name is refused by the phone-number
        // check.
        type(reg, R.id.etRegisterUser, "bob1");
        assertEquals(str(R.string.register_tips_invalid_phone), tip(reg, R.id.buttonRegisterSubmit));
        type(reg, R.id.etRegisterUser, "bob01");
        type(reg, R.id.etRegisterMail, "bob.mail.example");
        assertEquals(str(R.string.register_tips_invalid), tip(reg, R.id.buttonRegisterSubmit));
        // None of the three register attempts created a user.
        assertTrue(cloud.getUsers().isEmpty());

        ResetActivity reset = open(ResetActivity.class, null).get();
        type(reset, R.id.etResetUser, USER);
        assertEquals(str(R.string.reset_tips_notempty), tip(reset, R.id.buttonResetSubmit));
        type(reset, R.id.etResetMail, "a.mail.example");
        assertEquals(str(R.string.reset_tips_invalid_mail), tip(reset, R.id.buttonResetSubmit));

        // The settings screens need a logged-in account.
        loggedIn();
        SettingPassActivity pass = open(SettingPassActivity.class, null).get();
        type(pass, R.id.etSettingPassOpass, PASS);
        assertEquals(str(R.string.settings_pass_tips_pass_notempty), tip(pass, R.id.btnSettingPassCommit));
        SettingUserInfoActivity info = open(SettingUserInfoActivity.class, null).get();
        // A lone space counts as empty.
        type(info, R.id.etSettingInfoPhone, " ");
        assertEquals(str(R.string.settings_profile_tips_notempty), tip(info, R.id.btnSettingInfoCommit));
        // Queued work runs before the account is read, so any request that had gone out would show
        // up as a changed password or phone.
        idle();
        assertEquals(PASS, cloud.getAccount(USER).getPass());
        assertEquals("13800000000", cloud.getAccount(USER).getPhone());
    }
}
