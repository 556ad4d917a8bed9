/*
 * Opens the control screen of a two-way TV lock with both ways off. It checks that the panel's two
 * children swap visibility as way 1 toggles, that the lock icon switches way 2, and that each step
 * reaches the cloud's copy.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingT07Activity;
import com.soltera.json.objects.Dev24GType07;

import org.junit.Test;

/** DevSettingT07Activity's panel switches a TV lock on and off, its lock icon locks it. */
public class TvLockTest extends DeviceControlSupport {
    private static final String TV = "07000000B00001";

    @Test
    public void panelSwitchesAndLockToggles() throws Exception {
        loggedIn(dev(new Dev24GType07(), TV, "", false, false));
        Activity a = open(DevSettingT07Activity.class, devId(TV)).get();
        ViewGroup panels = a.findViewById(R.id.rlPannel);
        // Child 0 of rlPannel is the off panel and child 1 the on panel; one turns GONE when the
        // other shows.
        View off = panels.getChildAt(0);
        View on = panels.getChildAt(1);
        assertEquals(View.VISIBLE, off.getVisibility());
        off.performClick();
        waitFor("the on panel", () -> on.getVisibility() == View.VISIBLE && off.getVisibility() == View.GONE);
        assertTrue(atCloud(TV).getPower()[0].isOn());

        View lock = a.findViewById(R.id.ivDevT7MoreLock);
        // With way 2 off the icon shows locked, so unlocking turns way 2 on.
        assertEquals(R.drawable.ic_blue_locked, shown(lock));
        lock.performClick();
        waitFor("unlocked shown", () -> shown(lock) == R.drawable.ic_blue_unlocked);
        assertTrue(atCloud(TV).getPower()[1].isOn());
        // Unlocking leaves way 1 on.
        assertTrue(atCloud(TV).getPower()[0].isOn());

        on.performClick();
        waitFor("the off panel", () -> off.getVisibility() == View.VISIBLE);
        // Tapping the visible on panel turns way 1 off again.
        assertFalse(atCloud(TV).getPower()[0].isOn());
        deletedElsewhere(a);
    }
}
