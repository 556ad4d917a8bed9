/*
 * Holds the helpers that the camera and air-conditioner tests share. row, find and status look up
 * device-list rows by the name they show. press sends a touch to a remote key and spaces keys at
 * least 500 ms apart through the static lastKey. lcdTemp reads the two seven-segment digits of the
 * remote's LCD back as a number by matching their lit segments against DIGITS. closeRemote tears a
 * remote screen down and checks the remote library directly.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.ds.remote.Device;
import com.ds.remote.type_updatatime;
import com.soltera.AppTestCase;

import org.robolectric.android.controller.ActivityController;

/** What the camera and air-conditioner job tests share: list rows, remote keys, the remote's LCD. */
abstract class CameraAcCase extends AppTestCase {
    /** Segments a..g (bits 0..6) of the digits 0..9 as an LCD lights them. */
    private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
    /**
     * Segment ids listed in the order a..g, so index s matches bit s of a DIGITS entry. For
     * example, 2 is 0x5B, which lights bits 0, 1, 3, 4 and 6: segments a, b, d, e and g.
     */
    private static final int[] TENS = { R.id.num1_a, R.id.num1_b, R.id.num1_c, R.id.num1_d, R.id.num1_e,
            R.id.num1_f, R.id.num1_g };
    private static final int[] ONES = { R.id.num2_a, R.id.num2_b, R.id.num2_c, R.id.num2_d, R.id.num2_e,
            R.id.num2_f, R.id.num2_g };
    /**
     * The wall-clock time of the last press. It is static, so the spacing also holds between
     * presses on different screens within one run.
     */
    private static long lastKey;

    /** The row of a device list that shows the named device. */
    protected static View row(ListView list, String name) throws InterruptedException {
        // Waits until the row is laid out, then looks it up again, because waitFor returns no
        // value.
        waitFor("a row showing " + name, () -> find(list, name) != null);
        return find(list, name);
    }

    private static View find(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.list_item_entry_dev_24g_name);
            // contentEquals compares with the CharSequence that getText returns, so no String
            // needs to be built. A row without a name view is skipped.
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The place/status line of the row that shows the named device; null while there is none. */
    protected static String status(ListView list, String name) {
        View row = find(list, name);
        return row == null ? null
                : ((TextView) row.findViewById(R.id.list_item_entry_dev_24g_location)).getText().toString();
    }

    /** Touches a key of a remote screen as a finger does, once its 500 ms key interval has passed. */
    protected static void press(Activity a, int key) throws InterruptedException {
        // Keys pressed closer than 500 ms apart could be dropped by the screen, so this waits
        // until the interval since the previous press has passed.
        waitFor("the remote's key interval", () -> System.currentTimeMillis() - lastKey > 500);
        View v = a.findViewById(key);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same instant and place make a tap on the key, not a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        lastKey = System.currentTimeMillis();
        // Runs the work the tap posted before the test checks anything.
        idle();
    }

    /** Closes a remote screen: it ticks the remote library no more, so a change of the LCD waits for the next one. */
    protected static void closeRemote(ActivityController<? extends Activity> c) throws InterruptedException {
        c.pause().stop().destroy();
        // Re-initialises the remote library. After a 300 ms pause, one 100 ms timer tick must
        // still report that the display needs an update, because no screen is left to consume it.
        Device.HBioctl(Device.OPERATION.HB_IOCTL_INIT.ordinal(), new type_updatatime());
        Thread.sleep(300);
        assertEquals(Device.UPDATE_ARC_DISP, Device.HBioctl(Device.OPERATION.HB_IOCTL_TIMER100.ordinal(), null));
    }

    /** The set temperature on the remote's LCD; -1 while it shows none. */
    protected static int lcdTemp(Activity a) {
        int tens = digit(a, TENS);
        int ones = digit(a, ONES);
        // The ones digit decides darkness. A dark tens digit (-1) counts as 0, so tens dark with
        // ones 5 gives 5, while tens 2 with ones 6 gives 26.
        return ones == -1 ? -1 : Math.max(tens, 0) * 10 + ones;
    }

    /** The digit the segments show: -1 when dark, -2 for a pattern that is no digit. */
    private static int digit(Activity a, int[] segments) {
        int lit = 0;
        for (int s = 0; s < 7; s++) {
            if (a.findViewById(segments[s]).getVisibility() == View.VISIBLE) {
                lit |= 1 << s;
            }
        }
        for (int d = 0; d < DIGITS.length; d++) {
            if (DIGITS[d] == lit) {
                return d;
            }
        }
        // No match from the table: no lit segments means a dark digit, and any other pattern is
        // -2.
        return lit == 0 ? -1 : -2;
    }
}
