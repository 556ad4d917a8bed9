/*
 * Tests the IR group search screen opened from the remote's scan key, against a device whose group
 * is 311. First, trying one group and then cancelling must send the old group again. Next, Save
 * without a try is refused, and choosing a brand then next shows and sends that brand's first
 * group. Auto search then moves on by itself, stops, and can restart at once without leaving two
 * search threads. Save finally returns the last shown group as the result. Each round builds the
 * search screen from the intent the remote started.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT05Activity;
import com.soltera.activity.DevT05GroupSearchActivity;
import com.soltera.json.objects.Dev24GType05;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The scan key of the remote finds the air conditioner's IR code group (DevT05GroupSearchActivity). */
public class FindIrGroupTest extends CameraAcCase {
    private static final String AC = "0005AB00000001";

    @Test
    public void searchTriesGroupsAndSavesOne() throws Exception {
        Dev24GType05 ac = dev(new Dev24GType05(), AC, "", true);
        ac.setGroup(311);
        ac.setTmp(25);
        loggedIn(ac);
        ActivityController<DevSettingT05Activity> remote = open(DevSettingT05Activity.class, devId(AC));

        // A group tried, then Cancel: the remote sends its old state again.
        ShadowActivity.IntentForResult req = scan(remote);
        // setup runs create, start and resume. idle then lets the work the screen posted during
        // start run before the first click.
        ActivityController<DevT05GroupSearchActivity> c = Robolectric.buildActivity(DevT05GroupSearchActivity.class,
                req.intent).setup();
        idle();
        c.get().findViewById(R.id.button_search_next).performClick();
        // With no brand chosen, next tries group 0 first. The server's copy of the device shows it
        // was sent.
        waitFor("group 0 tried", () -> held().getGroup() == 0);
        c.get().findViewById(R.id.button_cancel).performClick();
        // back destroys the search screen and hands its result to the remote. The remote must then
        // send group 311 again.
        back(remote, c, req);
        waitFor("group 311 back", () -> held().getGroup() == 311);

        // Save before any try, a brand, next, auto search and stop, Save.
        req = scan(remote);
        c = Robolectric.buildActivity(DevT05GroupSearchActivity.class, req.intent).setup();
        DevT05GroupSearchActivity s = c.get();
        s.findViewById(R.id.button_save).performClick();
        // Save is refused while no group has been tried, and the screen stays open.
        assertEquals(str(R.string.devices_t5_tips_not_set_group), lastToast());
        assertFalse(s.isFinishing());
        ((Spinner) s.findViewById(R.id.sp_brand_selector)).setSelection(2); // 美的: 10,11,12,...
        idle();
        s.findViewById(R.id.button_search_next).performClick();
        idle();
        TextView shown = s.findViewById(R.id.tv_search_group);
        // The brand's first group is shown at once, before the test waits for it to reach the
        // device.
        assertEquals("10", shown.getText().toString());
        waitFor("group 10 tried", () -> held().getGroup() == 10);
        s.findViewById(R.id.button_auto_search).performClick();
        // Auto search sends groups on its own, so any group other than 10 shows it has moved on.
        waitFor("the next group tried", () -> held().getGroup() != 10);
        s.findViewById(R.id.button_auto_search).performClick();
        idle();
        // The button's label going back to the auto text shows the search stopped.
        assertEquals(str(R.string.devices_t5_btn_auto), ((TextView) s.findViewById(R.id.button_auto_search)).getText());
        // Started again at once: the stopped search ends when it wakes and leaves the new one alone.
        s.findViewById(R.id.button_auto_search).performClick();
        // This gives the stopped search time to wake and end. Afterwards exactly one thread whose
        // class is named ThreadSearch, the new one, may remain.
        Thread.sleep(2500);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("ThreadSearch")).count());
        // Stops the restarted search so the shown group stays fixed.
        s.findViewById(R.id.button_auto_search).performClick();
        idle();
        int group = Integer.parseInt(shown.getText().toString());
        assertNotEquals(10, group);
        // The group shown when the search stopped must be the one last sent to the device.
        waitFor("the shown group tried", () -> held().getGroup() == group);
        s.findViewById(R.id.button_save).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The group travels back under the "resGroup" extra, and -1 comes back only if that extra
        // is missing.
        assertEquals(group, shadowOf(s).getResultIntent().getIntExtra("resGroup", -1));
    }

    /** Presses the scan key and leaves the remote as starting the search screen does. */
    private static ShadowActivity.IntentForResult scan(ActivityController<DevSettingT05Activity> remote)
            throws InterruptedException {
        // The scan key starts the search screen for a result. Its request code and target are
        // checked before the remote is paused.
        press(remote.get(), R.id.button_scan);
        ShadowActivity.IntentForResult req = shadowOf(remote.get()).getNextStartedActivityForResult();
        assertEquals(5250501, req.requestCode);
        assertEquals(DevT05GroupSearchActivity.class.getName(), req.intent.getComponent().getClassName());
        // Pausing matches Android leaving the remote behind the new screen. back() resumes it
        // later.
        remote.pause();
        return req;
    }

    /** Closes the search screen and returns its result to the remote. */
    private static void back(ActivityController<DevSettingT05Activity> remote,
            ActivityController<DevT05GroupSearchActivity> search, ShadowActivity.IntentForResult req) {
        ShadowActivity s = shadowOf(search.get());
        search.pause().stop().destroy();
        // The remote receives the result before it resumes, the order Android uses when a screen
        // started for a result closes.
        shadowOf(remote.get()).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
        remote.resume();
        idle();
    }

    /**
     * The account holds only this device, so index 0 is always it.
     */
    private static Dev24GType05 held() {
        return (Dev24GType05) cloud.getDevices(USER).get(0);
    }
}
