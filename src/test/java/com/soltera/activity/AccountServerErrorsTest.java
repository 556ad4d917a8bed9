/*
 * Puts an account on the cloud server, then makes each account screen fail: a wrong password,
 * registering the existing user, a reset with a mail other than the account's, and a wrong old
 * password. Each failure must show the mapped error toast and leave the button enabled and the
 * screen open. After the server is stopped and the app sees it as unreachable, the same screen
 * objects are reused, so every commit shows the unreachable tip and login shows its timeout toast.
 */
package com.soltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.jobs.AccountJob;

import org.junit.Test;

/** A failed reply or an unreachable cloud on the account screens: the message, the screen kept. */
public class AccountServerErrorsTest extends AccountJob {

    @Test
    public void failuresShownAndScreensKept() throws Exception {
        cloud.addAccount(USER, PASS, "a@mail.example", "1");
        LoginActivity login = loginForm();
        type(login, R.id.eLblUsername, USER);
        type(login, R.id.eLblPassword, "wrong");
        // toastAfter polls for the toast instead of reading it at once, because the reply comes
        // back from the network later.
        toastAfter(login, R.id.btnLogin, R.string.exp_code_no104);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        RegisterActivity reg = open(RegisterActivity.class, null).get();
        type(reg, R.id.etRegisterUser, USER);
        type(reg, R.id.etRegisterMail, "b@mail.example");
        type(reg, R.id.etRegisterPass, "pw1");
        toastAfter(reg, R.id.buttonRegisterSubmit, R.string.exp_code_no106);
        assertTrue(reg.findViewById(R.id.buttonRegisterSubmit).isEnabled());

        ResetActivity reset = open(ResetActivity.class, null).get();
        type(reset, R.id.etResetUser, USER);
        type(reset, R.id.etResetMail, "b@mail.example");
        toastAfter(reset, R.id.buttonResetSubmit, R.string.exp_code_no103);
        // The refused reset left the password unchanged.
        assertEquals(PASS, cloud.getAccount(USER).getPass());

        loggedIn();
        SettingPassActivity pass = open(SettingPassActivity.class, null).get();
        type(pass, R.id.etSettingPassOpass, "wrong");
        type(pass, R.id.etSettingPassNpass, "newpass");
        toastAfter(pass, R.id.btnSettingPassCommit, R.string.exp_code_no104);
        assertEquals(PASS, cloud.getAccount(USER).getPass());
        assertFalse(reset.isFinishing() || pass.isFinishing());

        cloud.stop();
        // The app only learns of the stop through its own reachability check, so the test polls
        // that check before clicking.
        waitFor("the link down", () -> !App.netServices.isServerReachable());
        String down = str(R.string.net_server_unreachable);
        assertEquals(down, tip(reg, R.id.buttonRegisterSubmit));
        assertEquals(down, tip(reset, R.id.buttonResetSubmit));
        assertEquals(down, tip(pass, R.id.btnSettingPassCommit));
        assertEquals(down, tip(open(SettingUserInfoActivity.class, null).get(), R.id.btnSettingInfoCommit));
        // Login reports the dropped link as a toast rather than a tip dialog.
        toastAfter(login, R.id.btnLogin, R.string.login_tips_user_timeout);
    }

    /**
     * Clicks, then polls until the last toast equals the message's text; that same text names the
     * wait if it fails.
     */
    private static void toastAfter(Activity a, int button, int message) throws InterruptedException {
        click(a, button);
        waitFor(str(message), () -> str(message).equals(lastToast()));
    }
}
