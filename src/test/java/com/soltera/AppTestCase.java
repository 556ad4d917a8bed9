package com.soltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.activity.R;
import com.soltera.activity.MainTabActivity;
import com.soltera.app.App;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.json.objects.UserInfo;
import com.soltera.protocol.app.AppCmd02;
import com.soltera.protocol.app.AppCmd04;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.standin.CloudServer;
import com.soltera.standin.StandInSettings;
import com.soltera.utils.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as the job tests run it: the cloud stand-in listens before App.onCreate (StandInApp, see
 * robolectric.properties), so the app's NetServices thread connects to it at once. Each test class
 * runs in a JVM of its own and starts the app once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String USER = "alice";
    protected static final String PASS = "secret1";
    protected static CloudServer cloud;

    @BeforeClass
    public static void startCloud() {
        cloud = new CloudServer(StandInSettings.cloudHost, StandInSettings.cloudPort);
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /** A device as the cloud stand-in holds it: online, one power way per flag. */
    public static <T extends Devices> T dev(T d, String id, String pid, boolean... ways) {
        d.setId(id);
        d.setPid(pid);
        d.setName(id);
        d.setOnline(true);
        Power[] power = new Power[ways.length];
        for (int i = 0; i < ways.length; i++) {
            power[i] = new Power();
            power[i].setWay(i);
            power[i].setOn(ways[i]);
        }
        d.setPower(power);
        return d;
    }

    /**
     * The account USER holding these devices, logged in as LoginActivity leaves it: AppCmd02 sent on
     * the greeted connection, the device list loaded, the user saved as the default one from the
     * account (saved after the greeting, which logs a saved default user in by itself: one login).
     */
    protected static void loggedIn(Devices... devs) throws InterruptedException {
        UserInfo u = cloud.addAccount(USER, PASS, USER + "@mail.example", "13800000000");
        for (Devices d : devs) {
            cloud.addDevice(USER, d);
        }
        waitFor("the cloud stand-in's greeting", () -> App.isIspReady);
        MyPreference.setUserList(App.mContext, "[{\"user\":\"" + USER + "\",\"pass\":\"" + PASS
                + "\",\"userid\":\"" + u.getUserid() + "\",\"email\":\"" + u.getEmail()
                + "\",\"phone\":\"" + u.getPhone() + "\",\"def\":true,\"last\":true}]");
        new AppCmd02().send(USER + App.oemNo, PASS);
        waitFor("the device list", () -> App.devList.size() == devs.length);
        App.isLogin = true;
    }

    /**
     * Another client of the user changed the cloud's list: the app's next list load (as after a
     * login) brings it, then a status push (another device switched) makes the open screens refresh.
     */
    protected static void reloadAndPush() throws InterruptedException {
        String other = "0000FFFFFFFFFF";
        if (cloud.getDevices(USER).stream().noneMatch(d -> d.getId().equals(other))) {
            cloud.addDevice(USER, dev(new Dev24GType00(), other, "", false));
        }
        new AppCmd04("780525").send();
        waitFor("the reloaded list", () -> Utils.getDevPtrFromList(App.devList, other) != null);
        boolean on = !Utils.getDevPtrFromList(App.devList, other).getPower()[0].isOn();
        new AppCmd08().send(dev(new Dev24GType00(), other, "", on));
        waitFor("the status push", () -> Utils.getDevPtrFromList(App.devList, other).getPower()[0].isOn() == on);
    }

    /** Another client deletes the device of each open screen: the next refresh closes them. */
    protected static void deletedElsewhere(Activity... screens) throws InterruptedException {
        for (Activity a : screens) {
            cloud.removeDevice(USER, a.getIntent().getStringExtra("devId"));
        }
        reloadAndPush();
        for (Activity a : screens) {
            waitFor("the screen closed", a::isFinishing);
        }
        assertEquals(str(R.string.devices_tips_show_dev_exception), lastToast());
    }

    /** Starts a screen as its caller does: with the extra devId when one is given. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Bundle extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            it.putExtras(extras);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
        idle();
        return c;
    }

    /**
     * The screen of the tab a radio button of MainTabActivity selects, started from the Intent the
     * tab holds (Robolectric's TabHost keeps the tabs' Intents and starts none).
     */
    protected static <T extends Activity> T tab(MainTabActivity main, int radioId, Class<T> cls) {
        main.findViewById(radioId).performClick();
        ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
        assertEquals(cls.getName(), spec.getContentAsIntent().getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, spec.getContentAsIntent()).setup().get();
        idle();
        return a;
    }

    protected static Bundle devId(String id) {
        Bundle b = new Bundle();
        b.putString("devId", id);
        return b;
    }

    /** The screen the given one started last, as an Intent (asserts there is one). */
    protected static Intent started(Activity a) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertNotNull("no screen was started", it);
        return it;
    }

    /** The text of the app's last toast (Utils.showToast inflates layout_toast_custom). */
    protected static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    protected static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Runs the main looper's due work (the app's handlers) and lets the stand-ins' threads answer. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles until cond holds, for at most 20 s of real time. */
    protected static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }
}
