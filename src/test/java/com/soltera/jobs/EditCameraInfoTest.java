/*
 * Edits a camera's name, CID and password on its info screen. A password value that is not
 * accepted brings a toast and leaves both the screen and the camera's password unchanged. An
 * eight-character password commits the edit, and once the reply closes the screen, all three
 * fields are read back from the camera object.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.activity.DevSettingShowInfoFFActivity;
import com.soltera.json.objects.Dev24GTypeFF;

import org.junit.Test;

/** A camera's name, CID and 8-character password, committed on its info screen, reach the server. */
public class EditCameraInfoTest extends AppTestCase {

    @Test
    public void cameraInfoReachesServerOnlyWithEightCharacterPassword() throws Exception {
        Dev24GTypeFF cam = new Dev24GTypeFF("", "GLW000000001", "12345678");
        loggedIn(dev(cam, "00CAFE00000001", ""));
        Activity a = open(DevSettingShowInfoFFActivity.class, devId(cam.getId())).get();
        EditText pwd = a.findViewById(R.id.editTextSetting24GInfoPWD);
        assertEquals("12345678", pwd.getText().toString());
        ((EditText) a.findViewById(R.id.editTextSetting24GInfoName)).setText("门口");
        ((EditText) a.findViewById(R.id.editTextSetting24GInfoCID)).setText("GLW000000002");

        // This value must be refused. The toast is checked straight after the click without
        // idling, so the refusal happens synchronously inside the click.
        pwd.setText(" 1234567 ");
        a.findViewById(R.id.buttonSetting24GInfoCommit).performClick();
        assertEquals(str(R.string.settings_wifi_tips_dst_pass), lastToast());
        // Idling lets any queued request run, so the unchanged password below shows that no update
        // was sent.
        idle();
        assertEquals("12345678", cam.getPwd());
        assertFalse(a.isFinishing());

        pwd.setText("abcd1234");
        a.findViewById(R.id.buttonSetting24GInfoCommit).performClick();
        // Only the server's reply closes the screen, so waiting for isFinishing also waits for
        // that reply.
        waitFor("the reply to close the screen", a::isFinishing);
        idle();
        assertEquals(str(R.string.devices_t0_tips_update_dev_success), lastToast());
        assertEquals("门口", cam.getName());
        assertEquals("GLW000000002", cam.getSn());
        assertEquals("abcd1234", cam.getPwd());
    }
}
