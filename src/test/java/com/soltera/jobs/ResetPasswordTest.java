/*
 * Creates an account with a mail address, fills in the reset form and submits it. Any toast counts
 * as the reply. Then the form must be finishing, the toast must be the success text, and the
 * stored password must no longer be PASS.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaza.activity.R;
import com.soltera.activity.ResetActivity;

import org.junit.Test;

/** A password reset asked for through the login form's link; the cloud mails a new one. */
public class ResetPasswordTest extends AccountJob {

    @Test
    public void resetGivesNewPassword() throws Exception {
        cloud.addAccount(USER, PASS, "a@mail.example", "1");
        click(loginForm(), R.id.tvReset);
        ResetActivity reset = next(ResetActivity.class);
        type(reset, R.id.etResetUser, USER);
        type(reset, R.id.etResetMail, "a@mail.example");
        click(reset, R.id.buttonResetSubmit);

        waitFor("the reply", () -> lastToast() != null);
        assertTrue(reset.isFinishing());
        assertEquals(str(R.string.reset_tips_reset_succeed), lastToast());
        assertNotEquals(PASS, cloud.getAccount(USER).getPass());
    }
}
