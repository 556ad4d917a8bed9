/*
 * Adds two tasks for one socket, at 7:30 and 22:05, and opens the socket's task list by its id.
 * Row 1 must show "22:05". Toggling row 0's switch must show it disabled at the cloud, and
 * deleting row 1 must leave only the 7 o'clock task. With the server stopped, the next delete must
 * be refused at once with the unreachable toast.
 */
package com.soltera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.ScheduleTaskListActivity;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.listitem.ItemScheduleTask;

import java.util.List;

import org.junit.Test;

/** ScheduleTaskListActivity lists a device's tasks; a row's switch and delete change them. */
public class ScheduleTasksTest extends DeviceControlSupport {
    private static final String SOCKET = "0002AB00000002";

    @Test
    public void listSwitchAndDeleteRows() throws Exception {
        loggedIn(dev(new Dev24GType00(), SOCKET, "", false));
        // The two tasks are added with different flags on the device passed alongside them.
        cloud.addSchedule(USER, task(7, 30), dev(new Dev24GType00(), SOCKET, "", true));
        cloud.addSchedule(USER, task(22, 5), dev(new Dev24GType00(), SOCKET, "", false));
        ListView lv = open(ScheduleTaskListActivity.class, devId(SOCKET)).get().getListView();
        waitFor("the tasks listed", () -> lv.getAdapter().getCount() == 2);
        // Minute 5 must be shown zero-padded as "05".
        assertEquals("22:05", ((TextView) row(lv, 1).findViewById(R.id.tvSchedTime)).getText().toString());

        row(lv, 0).findViewById(R.id.swSchedEnabled).performClick();
        waitFor("the change confirmed", () -> str(R.string.schedule_list_tips_edit_success).equals(lastToast()));
        List<ItemScheduleTask> atCloud = cloud.getSchedules(USER, SOCKET);
        assertFalse(atCloud.get(0).getSchedinfo().isEnabled());

        row(lv, 1).findViewById(R.id.ivSchedDel).performClick();
        // the reply, taken on the network thread, leaves the rows to the main thread and the ListView
        for (int i = 0; i < 200 && lv.getAdapter().getCount() == 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        waitFor("the delete confirmed", () -> str(R.string.schedule_list_tips_del_success).equals(lastToast()));
        assertEquals(1, lv.getAdapter().getCount());
        atCloud = cloud.getSchedules(USER, SOCKET);
        assertEquals(1, atCloud.size());
        // The remaining task has hour 7, so the 22:05 task was the one deleted.
        assertEquals(7, atCloud.get(0).getSchedinfo().getHour());

        cloud.stop();
        waitFor("the server gone", () -> !App.netServices.isServerReachable());
        row(lv, 0).findViewById(R.id.ivSchedDel).performClick();
        assertEquals(str(R.string.net_server_unreachable), lastToast());
    }

    /**
     * Builds an enabled task at the given hour and minute, leaving every other field at its
     * default.
     */
    private static ScheduleTask task(int hour, int minute) {
        ScheduleTask t = new ScheduleTask();
        t.setEnabled(true);
        t.setHour(hour);
        t.setMinute(minute);
        return t;
    }
}
