/*
 * Adds two cameras as favourites and refreshes the Favourites screen. It then waits until the "门口"
 * row shows the online-with-video status and the "后院" row, whose password is "1234", shows the
 * password or camera-id error status. cam builds each camera with a serial derived from its id.
 */
package com.soltera.jobs;

import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.activity.FavorateActivity;
import com.soltera.json.objects.Dev24GTypeFF;

import org.junit.Test;

/** Each camera row of the favorites shows the camera's link status. */
public class CameraStatusTest extends CameraAcCase {

    @Test
    public void rowsShowCameraStatus() throws Exception {
        loggedIn(cam("00ACCF23000001", "门口", "12345678"), cam("00ACCF23000002", "后院", "1234"));
        cloud.addFavorite(USER, "00ACCF23000001", 1);
        cloud.addFavorite(USER, "00ACCF23000002", 2);
        FavorateActivity a = open(FavorateActivity.class, null).get();
        a.findViewById(R.id.buttonFavorRefresh).performClick();
        ListView list = a.findViewById(R.id.dslvList);
        // status returns null until a row exists, and equals on the expected string treats that as
        // false, so the wait simply goes on.
        waitFor("online with video, and a refused password",
                () -> str(R.string.str_ui_online_video_enable).equals(status(list, "门口"))
                        && str(R.string.str_ui_online_pwd_cid_err).equals(status(list, "后院")));
    }

    private static Dev24GTypeFF cam(String id, String name, String pwd) {
        Dev24GTypeFF c = dev(new Dev24GTypeFF(), id, "");
        c.setName(name);
        // The serial is "GLW" plus the id from index 5 on; "00ACCF23000001" gives "GLWF23000001".
        c.setSn("GLW" + id.substring(5));
        c.setPwd(pwd);
        return c;
    }
}
