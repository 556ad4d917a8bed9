/*
 * Shows the scheduled tasks of one device, found through the "devId" extra. From this list the
 * user can open a task for editing, create a new task, switch a task on or off, or delete it. Each
 * time the screen resumes, it joins App.observableAppCmd and, if the server is reachable, requests
 * the task list with AppCmd24. The 0x25 reply then replaces itemScheList through the handler.
 * Create, edit and delete actions send commands whose replies (0x19, 0x21, 0x23) arrive in
 * handleAppCmd. Those replies either patch the list, remove rows from it or request the whole list
 * again.
 */
package com.soltera.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.listitem.ItemScheduleTask;
import com.soltera.listitem.ScheduleTaskAdapter;
import com.soltera.protocol.app.AppCmd19;
import com.soltera.protocol.app.AppCmd20;
import com.soltera.protocol.app.AppCmd21;
import com.soltera.protocol.app.AppCmd22;
import com.soltera.protocol.app.AppCmd23;
import com.soltera.protocol.app.AppCmd24;
import com.soltera.protocol.app.AppCmd25;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 定时任务列表
 */
public class ScheduleTaskListActivity extends ListActivity implements
		ScheduleTaskAdapter.OnWidgetItemClicked, ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = "Time2CtrlActivity";

	private Context mContext = null;
	private ObserverAppCmd observerAppCmd = null;

	private ListView lv = null;
	private Button buttonTime2CtrlBack = null;
	private Button buttonTime2CtrlNew = null;

	/**
	 * The device returned for devId. Its id is what AppCmd24 requests tasks for, and new tasks
	 * carry it as their control info.
	 */
	private Devices dev24G = null;

	/**
	 * Backing list handed to the adapter. It is only changed in place (clear/addAll, field updates
	 * or iterator removal), so the adapter keeps pointing at the same list.
	 */
	private ArrayList<ItemScheduleTask> itemScheList = new ArrayList<ItemScheduleTask>();

	private ScheduleTaskAdapter adapter = null;

	/**
	 * TASK_REFRESH_LIST carries a fresh task list in obj, TASK_UPDATE_ITEM only redraws, and
	 * TASK_SHOW_MSG carries toast text.
	 */
	private static final int TASK_REFRESH_LIST = 0;
	private static final int TASK_UPDATE_ITEM = 1;
	private static final int TASK_SHOW_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_schedule_task_list);

		mContext = this;
		App.addActivity(this);

		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle mBundle = getIntent().getExtras();
		String devId = mBundle.getString("devId");
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);

		// An unknown devId closes the screen. The else branch keeps the buttons and list from
		// being wired in that case.
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			buttonTime2CtrlBack = (Button) findViewById(R.id.buttonTime2CtrlBack);
			buttonTime2CtrlNew = (Button) findViewById(R.id.buttonTime2CtrlNew);

			buttonTime2CtrlNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task starts from an empty ScheduleTask paired with this device.
					ItemScheduleTask task = new ItemScheduleTask();
					ScheduleTask schedTask = new ScheduleTask();
					task.setSchedinfo(schedTask);
					// This sets the lan info of dev24G itself to null before the device is put
					// into the task.
					dev24G.setLaninfo(null);
					task.setCtrlinfo(dev24G);

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("task", task);
					Intent it = new Intent();
					it.putExtras(mBundle);
					it.setClass(mContext, ScheduleTaskUpdateActivity.class);
					// No result is awaited; when this screen comes back, onResume requests the
					// list again, and that is what shows the new task.
					startActivity(it);
				}
			});

			buttonTime2CtrlBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					// Sets RESULT_CANCELED with an empty intent, the same as the back key below.
					setResult(RESULT_CANCELED, it);
					finish();
				}
			});

			adapter = new ScheduleTaskAdapter(this, itemScheList);
			this.lv = getListView();
			lv.setCacheColorHint(0);
			lv.setDivider(null);
			adapter.setListener(this);
			this.setListAdapter(adapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) sets the cancelled result and closes. The
		// method returns false for every key, back included.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent it = new Intent();
			setResult(RESULT_CANCELED, it);
			this.finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();

		// The list is requested on every resume, so changes made in ScheduleTaskUpdateActivity
		// appear on return. If the server is unreachable, the list keeps its last content.
		if (App.netServices.isServerReachable()) {
			new AppCmd24().send(dev24G.getId());
		}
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

	@Override
	public void onItemClicked(View v, int position) {
		// The list's own item is put into the bundle for the edit screen.
		ItemScheduleTask task = itemScheList.get(position);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("task", task);
		Intent it = new Intent();
		it.putExtras(mBundle);
		it.setClass(mContext, ScheduleTaskUpdateActivity.class);
		startActivity(it);
	}

	@Override
	public void onCheckedChange(CompoundButton buttonView, boolean isChecked,
			int position) {
		ScheduleTask task = itemScheList.get(position).getSchedinfo();
		// The new enabled state is set locally and sent right away; with the server unreachable
		// it is set back. The 0x21 reply then writes the server's state back into the matching
		// items.
		if (isChecked) {
			task.setEnabled(true);
		} else {
			task.setEnabled(false);
		}

		// The device stored with this item is sent together with the task in AppCmd20.
		Devices dev = itemScheList.get(position).getCtrlinfo();

		if (!App.netServices.isServerReachable()) {
			Utils.showToast(mContext, R.string.net_server_unreachable);
			task.setEnabled(!isChecked);
			adapter.notifyDataSetChanged();
		} else {
			new AppCmd20().send(task, dev);
		}
	}

	@Override
	public void onDeleteClicked(View v, int position) {
		if (!App.netServices.isServerReachable()) {
			Utils.showToast(mContext, R.string.net_server_unreachable);
		} else {
			// Only the task id is sent. The row is removed when the 0x23 reply arrives, not here.
			ScheduleTask task = itemScheList.get(position).getSchedinfo();
			new AppCmd22().send(task.getId());
		}
	}

	/**
	 * Copies into the existing list rather than swapping the reference, because the adapter holds
	 * itemScheList. An empty newList simply empties the view.
	 */
	public void makeListViewContent(ArrayList<ItemScheduleTask> newList) {
		itemScheList.clear();
		itemScheList.addAll(newList);
		adapter.notifyDataSetChanged();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:
				// The obj for this code comes from the 0x25 branch of handleAppCmd, where it is
				// the reply's ArrayList of tasks.
				makeListViewContent((ArrayList<ItemScheduleTask>) msg.obj);
				break;
			case TASK_UPDATE_ITEM:
				adapter.notifyDataSetChanged();
				break;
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
		int cmdCode = appProtocal.getCmdCodeInt();

		// 0x19: 新建定时任务的应答
		if (cmdCode == 25) {
			Lol.i(TAG, "Activity 收到AppCmd19!");
			boolean result = ((AppCmd19) appProtocal).getAppCmdJson19()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_add_success));
				// After a successful create, the whole list is requested again, so the new task
				// arrives through the 0x25 reply.
				if (App.netServices.isServerReachable()) {
					new AppCmd24().send(dev24G.getId());
				}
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
			ScheduleTask resTask = ((AppCmd21) appProtocal).getAppCmdJson21()
					.getSchedinfo();
			if (result) {
				// Every item whose id matches the reply's task id, ignoring case, takes the
				// server's enabled value. The list then shows what the server reports, even where
				// that differs from the local toggle.
				for (int j = 0; j < itemScheList.size(); j++) {
					ItemScheduleTask scheTask = itemScheList.get(j);
					if (scheTask.getSchedinfo().getId()
							.equalsIgnoreCase(resTask.getId())) {
						itemScheList.get(j).getSchedinfo()
								.setEnabled(resTask.isEnabled());
					}
				}
				// The empty string is ignored; this message only makes the handler call
				// notifyDataSetChanged.
				sendHandleMsg(handler, TASK_UPDATE_ITEM, "");
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_edit_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_edit_fail));
			}
		}

		// 0x23: 删除定时任务的应答
		if (cmdCode == 35) {
			Lol.i(TAG, "Activity 收到AppCmd23!");
			boolean result = ((AppCmd23) appProtocal).getAppCmdJson23()
					.isResult();
			// Declared final so the Runnable below can read it.
			final ScheduleTask resTask = ((AppCmd23) appProtocal).getAppCmdJson23()
					.getSchedinfo();
			if (result) {
				// The adapter's list shrinks on the UI thread only, together with its
				// notification. Removing through the iterator avoids
				// ConcurrentModificationException while walking the list.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<ItemScheduleTask> it = itemScheList.iterator();
						while (it.hasNext()) {
							ItemScheduleTask itemTask = it.next();
							if (itemTask.getSchedinfo().getId()
									.equalsIgnoreCase(resTask.getId())) {
								it.remove();
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
				// Queued after the removal Runnable on the same handler, so the row is removed
				// before the toast is shown.
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_del_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.schedule_list_tips_del_fail));
			}
		}

		// 0x25: 定时任务列表
		if (cmdCode == 37) {
			Lol.i(TAG, "Activity 收到AppCmd25!");
			ArrayList<ItemScheduleTask> newList = ((AppCmd25) appProtocal)
					.getSchedTaskList();
			// The reply's list is handed to the handler rather than written into itemScheList
			// here.
			sendHandleMsg(handler, TASK_REFRESH_LIST, newList);
		}

		// 0xFF: 错误应答
		if (cmdCode == 255) {
			// The numeric error code is mapped to a string resource id by CvMapping before the
			// text is looked up.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(code)));
		}
	}

}
