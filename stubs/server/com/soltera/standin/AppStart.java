/*
 * The app's start on this machine, with Robolectric as its Android host: the stand-ins listen on
 * 127.0.0.1, StandInApp (robolectric.properties) applies the settings that point the app at them and
 * runs App.onCreate with its NetServices thread, then the launcher LoginActivity starts. It prints what
 * the login screen shows and that the app is connected to the cloud stand-in, then ends.
 * The crash reporter mails to the GreenMail server that it starts too.
 * Run: mvn -q test -Dtest=AppStart
 */
package com.soltera.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.icegreen.greenmail.util.GreenMail;
import com.soltera.activity.LoginActivity;
import com.soltera.app.App;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static CloudServer cloud;
    private static UpdateServer update;
    private static GreenMail mail;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = new CloudServer(StandInSettings.cloudHost, StandInSettings.cloudPort);
        cloud.start();
        update = new UpdateServer(StandInSettings.updateHost, StandInSettings.updatePort);
        update.start();
        mail = StandInSettings.mailServer();
        mail.start();
    }

    @AfterClass
    public static void stopStandIns() {
        cloud.stop();
        update.stop();
        mail.stop();
    }

    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.findViewById(R.id.rlLogin);
        long end = System.currentTimeMillis() + 20000;
        while (!(form.isShown() && App.isIspReady) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("== the login screen shows:");
        print(form);
        boolean connected = App.netServices.getChannel() != null
                && App.netServices.getChannel().isConnected() && App.initKey.length() > 1;
        System.out.println("== connected to the cloud stand-in at " + App.srvIP + ":" + App.srvPort
                + ": " + connected + " (greeted with key " + App.initKey + ", "
                + cloud.getConnectionCount() + " connection)");
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            System.out.println("  [" + ((EditText) v).getHint() + "]");
        } else if (v instanceof TextView) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
