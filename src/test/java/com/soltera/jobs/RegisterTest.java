/*
 * Opens RegisterActivity from the login form's link, fills in user, mail and password, toggles
 * show-password and submits. It then checks the account the cloud stored: mail and password match,
 * and its scenes carry the names of the scename array in the same order. bob01 must also be saved
 * as the default user.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.activity.MainTabActivity;
import com.soltera.activity.RegisterActivity;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.SceneMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** An account registered through the login form's link, with the default scenes, opens the tabs. */
public class RegisterTest extends AccountJob {

    @Test
    public void registeredAccountGetsDefaultScenesAndTabs() throws Exception {
        click(loginForm(), R.id.tvRegister);
        RegisterActivity reg = next(RegisterActivity.class);
        type(reg, R.id.etRegisterUser, "bob01");
        type(reg, R.id.etRegisterMail, "bob@mail.example");
        type(reg, R.id.etRegisterPass, "pw1");
        // the shown password stays a text field
        click(reg, R.id.checkBoxRegisterShowPass);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) reg.findViewById(R.id.etRegisterPass)).getInputType());
        click(reg, R.id.buttonRegisterSubmit);

        next(MainTabActivity.class);
        assertEquals("bob@mail.example", cloud.getAccount("bob01").getEmail());
        assertEquals("pw1", cloud.getAccount("bob01").getPass());
        // Names are gathered in the server's order, so the comparison below also checks the order.
        List<String> scenes = new ArrayList<String>();
        for (SceneMode s : cloud.getScenes("bob01")) {
            scenes.add(s.getName());
        }
        assertEquals(Arrays.asList(reg.getResources().getStringArray(R.array.scename)), scenes);
        assertEquals("bob01", MyPreference.getDefUser().getUser());
    }
}
