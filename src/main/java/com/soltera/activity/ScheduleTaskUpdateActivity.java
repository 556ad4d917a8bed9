/*
 * Edits the time, weekdays and device state of one scheduled task and sends the task to the
 * server. onCreate fills a 24-hour time picker, seven weekday boxes and a grid of the device's
 * ways from the task in the intent extras. Commit packs the boxes into the week bit mask, writes
 * the time and week into the task, and sends AppCmd18 or AppCmd20 with the cloned device. Replies
 * reach handleAppCmd only between onResume and onPause; it shows toasts through the handler and
 * closes the screen on success.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TimePicker;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.listitem.GridViewPowerListAdapter;
import com.soltera.listitem.ItemScheduleTask;
import com.soltera.protocol.app.AppCmd18;
import com.soltera.protocol.app.AppCmd19;
import com.soltera.protocol.app.AppCmd20;
import com.soltera.protocol.app.AppCmd21;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 定时任务创建更新Activity
 */
public class ScheduleTaskUpdateActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	/**
	 * A task with an empty id is new and is sent with AppCmd18, any other with AppCmd20. The
	 * device state is edited on a clone of the task's device.
	 */
	private String TAG = "ScheduleTaskUpdateActivity";

	private Context mContext = null;

	private ObserverAppCmd observerAppCmd = null;

	private static final int TASK_SHOW_MSG = 2;

	/**
	 * Week check boxes in bit order: bit i of ScheduleTask.week is weekday i, 0 = Sunday.
	 */
	private static final int[] weekBoxIds = { R.id.checkBoxSchedWeek0, R.id.checkBoxSchedWeek1,
			R.id.checkBoxSchedWeek2, R.id.checkBoxSchedWeek3, R.id.checkBoxSchedWeek4,
			R.id.checkBoxSchedWeek5, R.id.checkBoxSchedWeek6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		mContext = this;
		setContentView(R.layout.layout_schedule_task_update);
		App.addActivity(this);

		setTitle(R.string.schedule_update_title);

		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle mBundle = getIntent().getExtras();
		// task must be in the extras. Its schedinfo is edited in place on commit, while its
		// ctrlinfo is cloned.
		ItemScheduleTask task = (ItemScheduleTask) mBundle.getSerializable("task");
		final ScheduleTask schedTask = task.getSchedinfo();
		final Devices dev = task.getCtrlinfo().clone();
		// An id that is null or has no characters marks a new task.
		final boolean isNewTask = schedTask.getId() == null || schedTask.getId().length() < 1;

		final TimePicker timePickerSchedTask = (TimePicker) findViewById(R.id.timePickerSchedTask);
		GridView gridViewSchedTaskPower = (GridView) findViewById(R.id.gridViewSchedTaskPower);
		Button buttonSchedTaskCommit = (Button) findViewById(R.id.buttonSchedTaskCommit);
		Button buttonSchedTaskCancel = (Button) findViewById(R.id.buttonSchedTaskCancel);

		// Set before the time is filled in, so the picker shows hours 0 to 23.
		timePickerSchedTask.setIs24HourView(true);
		// A new task starts at the picker's current time; an existing one shows its own.
		if (!isNewTask) {
			timePickerSchedTask.setCurrentHour(schedTask.getHour());
			timePickerSchedTask.setCurrentMinute(schedTask.getMinute());
		}
		// Box i is checked when bit i of week is set; for example, week 34 (binary 100010) checks
		// boxes 1 and 5, Monday and Friday.
		for (int i = 0; i < weekBoxIds.length; i++) {
			((CheckBox) findViewById(weekBoxIds[i])).setChecked((schedTask.getWeek() & (1 << i)) != 0);
		}

		// The Power objects belong to the clone, so a tap sets the state that is sent.
		final ArrayList<Power> powerList = new ArrayList<Power>(Arrays.asList(dev.getPower()));
		final GridViewPowerListAdapter powerAdapter = new GridViewPowerListAdapter(this, powerList);
		gridViewSchedTaskPower.setAdapter(powerAdapter);
		gridViewSchedTaskPower.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips one way of the clone, so two taps bring it back.
				Power p = powerList.get(position);
				p.setOn(!p.isOn());
				powerAdapter.notifyDataSetChanged();
			}
		});

		buttonSchedTaskCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reachability check comes first, so schedTask is left unchanged when nothing
				// is sent.
				if (!App.netServices.isServerReachable()) {
					Utils.showTips(mContext, R.string.net_server_unreachable);
					return;
				}
				// Rebuilds the mask from the boxes. With no box checked, week stays 0 and is sent
				// as 0.
				int week = 0;
				for (int i = 0; i < weekBoxIds.length; i++) {
					if (((CheckBox) findViewById(weekBoxIds[i])).isChecked()) {
						week |= 1 << i;
					}
				}
				// The picker's values overwrite the task's; 7:05 becomes hour 7 and minute 5.
				schedTask.setHour(timePickerSchedTask.getCurrentHour());
				schedTask.setMinute(timePickerSchedTask.getCurrentMinute());
				schedTask.setWeek(week);

				// Replies: 0x19 for a new task, 0x21 for an existing one, both handled in
				// handleAppCmd.
				if (isNewTask) {
					new AppCmd18().send(schedTask, dev);
				} else {
					new AppCmd20().send(schedTask, dev);
				}
			}
		});

		buttonSchedTaskCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleTaskUpdateActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		observerAppCmd.delFromObservable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}

	/**
	 * Created on the main thread with the activity, so toasts requested from handleAppCmd's
	 * publishing thread run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			}
		}
	};

	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Every command on the bus reaches this method. Only the codes below are acted on, and all
		// others fall through.
		int cmdCode = appProtocal.getCmdCodeInt();

		// 0x19: 新建定时任务的应答
		if (cmdCode == 25) {
			Lol.i(TAG, "Activity 收到AppCmd19!");
			boolean result = ((AppCmd19) appProtocal).getAppCmdJson19()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_add_success));
				// Success closes the screen. Failure leaves it open with the edits intact for
				// another commit.
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_add_fail));
			}
		}

		// 0x21: 修改定时任务的应答
		if (cmdCode == 33) {
			Lol.i(TAG, "Activity 收到AppCmd21!");
			boolean result = ((AppCmd21) appProtocal).getAppCmdJson21()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_edit_success));
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_edit_fail));
			}
		}

		// 0xFF: 错误应答
		if (cmdCode == 255) {
			// Shown for any error reply while this screen listens; CvMapping maps the error code
			// to a string resource id.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(code)));
		}
	}

}
