/*
 * Opens the scene device list and the schedule list with the extras the app passes, presses their
 * add buttons, and fills the child screens they start through callbacks. roundTrip builds the list
 * and hands the Intent it started to complete. complete builds the child, fills it, waits until
 * the child finishes on the server's reply and then resumes the list. Rows tapped later reuse
 * complete for the edit screen, and both the list adapter and the cloud server's records are
 * checked after each step.
 */
package com.soltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TimePicker;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneMode;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.listitem.ItemScheduleTask;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ScenarioDevAddActivity and ScheduleTaskUpdateActivity, opened from their lists as the app opens
 * them, send their command to the cloud stand-in, close on its reply, and the list shows the entry.
 */
public class MissingScreensTest extends AppTestCase {
    /**
     * The socket's id serves both as the listed device and as the schedule list's devId extra.
     */
    private static final String SOCKET = "0002AB00000002";

    @Test
    public void addAndChangeReachServerAndList() throws Exception {
        Devices socket = dev(new Dev24GType00(), SOCKET, "", true, true);
        loggedIn(socket);
        // The scene is made directly on the cloud server with no devices, so the add must bring
        // its list to exactly one row.
        SceneMode scene = cloud.addScene(USER, "回家", 0, 0);

        // Scene: "+" → pick the socket, way 2 off → AppCmd36; the list reloads with the entry.
        Bundle b = new Bundle();
        b.putSerializable("scene", scene);
        ActivityController<? extends ListActivity> ec = roundTrip(ScenarioDevEditActivity.class, b,
                R.id.buttonSceneEditAdd, a -> {
            ((GridView) a.findViewById(R.id.gridViewSceneDevAddPower)).performItemClick(null, 1, 1);
            a.findViewById(R.id.buttonSceneDevAddCommit).performClick();
        });
        ItemSceneDevices sd = (ItemSceneDevices) ec.get().getListAdapter().getItem(0);
        assertEquals(SOCKET, sd.getCtrlinfo().getId());
        // Index 1 of the power array is the way picked in the grid.
        assertFalse(sd.getCtrlinfo().getPower()[1].isOn());
        // A row tap → way 1 off as well → AppCmd3A.
        ((ScenarioDevEditActivity) ec.get()).onItemClicked(null, 0);
        complete(ec, a -> {
            ((GridView) a.findViewById(R.id.gridViewSceneDevAddPower)).performItemClick(null, 0, 0);
            a.findViewById(R.id.buttonSceneDevAddCommit).performClick();
        });
        // The server's record is checked first; the list's copy changes only when the reply
        // reloads it, so that is waited for.
        assertFalse(cloud.getSceneDevices(USER, scene.getId()).get(0).getCtrlinfo().getPower()[0].isOn());
        waitFor("the stand-in's reply", () -> !((ItemSceneDevices) ec.get().getListAdapter().getItem(0)).getCtrlinfo()
                .getPower()[0].isOn());

        // Schedule: "new" → 07:30 on Mondays → AppCmd18; a row tap → 08:30 → AppCmd20.
        b = new Bundle();
        b.putString("devId", SOCKET);
        ActivityController<? extends ListActivity> lc = roundTrip(ScheduleTaskListActivity.class, b,
                R.id.buttonTime2CtrlNew, a -> {
            ((TimePicker) a.findViewById(R.id.timePickerSchedTask)).setCurrentHour(7);
            ((TimePicker) a.findViewById(R.id.timePickerSchedTask)).setCurrentMinute(30);
            ((CheckBox) a.findViewById(R.id.checkBoxSchedWeek1)).setChecked(true);
            a.findViewById(R.id.buttonSchedTaskCommit).performClick();
        });
        ListActivity list = lc.get();
        ScheduleTask st = ((ItemScheduleTask) list.getListAdapter().getItem(0)).getSchedinfo();
        // Compared as minutes of the day: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, st.getHour() * 60 + st.getMinute());
        // The week is a bit mask with Monday at bit 1, so the expected value is 2.
        assertEquals(1 << 1, st.getWeek());
        ((ScheduleTaskListActivity) list).onItemClicked(null, 0);
        complete(lc, a -> {
            ((TimePicker) a.findViewById(R.id.timePickerSchedTask)).setCurrentHour(8);
            a.findViewById(R.id.buttonSchedTaskCommit).performClick();
        });
        assertEquals(8, cloud.getSchedules(USER, SOCKET).get(0).getSchedinfo().getHour());
        // list is the same activity that complete paused and resumed, so its adapter shows the
        // reloaded rows.
        waitFor("the stand-in's reply", () -> ((ItemScheduleTask) list.getListAdapter().getItem(0)).getSchedinfo().getHour() == 8);
    }

    /** Opens the list as the app does, presses its add button and completes the new screen. */
    private static ActivityController<? extends ListActivity> roundTrip(Class<? extends ListActivity> cls,
            Bundle extras, int addId, Consumer<Activity> fill) throws Exception {
        // The extras go on an explicit Intent, so the list reads them as it does when the app
        // opens it.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        // setup takes the list through create, start and resume.
        ActivityController<? extends ListActivity> parent = Robolectric.buildActivity(cls, it).setup();
        // idle lets the list's first load finish before the add button is pressed.
        idle();
        parent.get().findViewById(addId).performClick();
        complete(parent, fill);
        // The child closes on the reply, but the list's new row arrives after that, so the count
        // is waited for rather than asserted.
        waitFor("the stand-in's reply", () -> parent.get().getListAdapter().getCount() == 1);
        return parent;
    }

    /** Runs the screen the parent started until it closes on the server's reply; the parent resumes. */
    private static void complete(ActivityController<? extends Activity> parent, Consumer<Activity> fill)
            throws Exception {
        // getNextStartedActivity takes the Intent off the queue, so each started screen is handed
        // on only once.
        Intent next = shadowOf(parent.get()).getNextStartedActivity();
        // The parent is paused and stopped as a covered screen would be, then restarted and
        // resumed after the child is destroyed, so its return path runs.
        parent.pause().stop();
        ActivityController<Activity> child = Robolectric.buildActivity(activityClass(next), next).setup();
        idle();
        fill.accept(child.get());
        // The child finishes only when the server's reply arrives.
        waitFor("the stand-in's reply", () -> child.get().isFinishing());
        child.pause().stop().destroy();
        parent.restart().resume();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent it) throws ClassNotFoundException {
        // The class is loaded by the name in the Intent's component; the cast is unchecked.
        return (Class<Activity>) Class.forName(it.getComponent().getClassName());
    }
}
