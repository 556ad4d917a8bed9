/*
 * Shows the devices assigned to one scene, lets the user add, edit, enable/disable or delete them,
 * and runs the scene device by device. onResume sends AppCmd3C for the scene. A code 61 reply
 * comes back through handleAppCmd, and the handler passes it to makeListViewContent, which fills
 * finalSceList; the adapter displays that same list object. The run button calls markSceneDevType,
 * which posts the shared MyRun task; the task sends commands in rounds grouped by parent. Code 9
 * and 255 replies update each entry's status, and taskClose ends the run. Every list change is
 * followed by adapter.notifyDataSetChanged through handler messages.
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
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.listitem.SceneDevicesAdapter;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd09;
import com.soltera.protocol.app.AppCmd38;
import com.soltera.protocol.app.AppCmd39;
import com.soltera.protocol.app.AppCmd3A;
import com.soltera.protocol.app.AppCmd3B;
import com.soltera.protocol.app.AppCmd3C;
import com.soltera.protocol.app.AppCmd3D;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ScenarioDevEditActivity extends ListActivity implements SceneDevicesAdapter.OnWidgetItemClicked,
		ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = "ScenarioEditActivity";
	/**
	 * Added to the observable in onResume and removed in onPause, so handleAppCmd only receives
	 * commands while this screen is in the foreground.
	 */
	private ObserverAppCmd observerAppCmd;

	private static final int TASK_SHOW_CMD = 0;
	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	private Context mContext;
	private SceneDevicesAdapter adapter;

	/**
	 * Holds the last list received with a code 61 reply; it is also passed as the unused obj of
	 * one TASK_SHOW_CMD message.
	 */
	private ArrayList<ItemSceneDevices> tmpSceList = new ArrayList<ItemSceneDevices>();
	/**
	 * 情景任务列表
	 */
	private ArrayList<ItemSceneDevices> finalSceList = new ArrayList<ItemSceneDevices>();

	/**
	 * Set to true by the run button and never reset here. While true, onResume skips the list
	 * request and code 255 replies mark entries as failed instead of showing a toast.
	 */
	private boolean isExecStage = false;

	private String sceneid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		setContentView(R.layout.layout_scenario_dev_edit);
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Intent it = this.getIntent();
		Bundle bl = it.getExtras();
		// The starting intent must carry a SceneMode under "scene"; its id keys every request this
		// screen sends.
		SceneMode sm = (SceneMode) bl.getSerializable("scene");

		sceneid = sm.getId();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(sm.getName());

		final Button buttonSceneEditBack = (Button) findViewById(R.id.buttonSceneEditBack);
		final Button buttonSceneEditAdd = (Button) findViewById(R.id.buttonSceneEditAdd);
		final Button buttonSceneExec = (Button) findViewById(R.id.buttonSceneExec);

		buttonSceneExec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finalSceList.size() < 1) {
					Utils.showToast(mContext, R.string.scenario_dev_edit_tips_no_devices);
				} else {
					// The run button stays disabled and the add button hidden for the rest of this
					// screen's life, so a scene runs once per instance.
					buttonSceneExec.setEnabled(false);
					buttonSceneEditAdd.setVisibility(View.GONE);
					isExecStage = true;
					adapter.setExecStage(true);
					sendHandleMsg(handler, TASK_SHOW_CMD, "");

					markSceneDevType(finalSceList);
				}
			}
		});
		buttonSceneEditBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both runnables are removed before finishing so that no pending send round or
				// taskClose fires after the user leaves.
				handler.removeCallbacks(task);
				handler.removeCallbacks(taskClose);
				finish();
			}
		});
		buttonSceneEditAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new entry starts enabled, bound to this scene and with no device. The add
				// screen also receives the current list.
				ItemSceneDevices sceneDev = new ItemSceneDevices();
				SceneDevices scene = new SceneDevices();
				scene.setEnabled(true);
				scene.setSceneid(sceneid);
				sceneDev.setScenedev(scene);
				sceneDev.setCtrlinfo(null);

				Bundle mBundle = new Bundle();
				mBundle.putBoolean("isAddSceneDev", true);
				mBundle.putSerializable("sceneDev", sceneDev);
				mBundle.putSerializable("currentList", finalSceList);

				Intent it = new Intent();
				it.putExtras(mBundle);
				it.setClass(mContext, ScenarioDevAddActivity.class);
				startActivity(it);
			}
		});

		// The adapter shares finalSceList itself, so each change to that list needs a
		// notifyDataSetChanged afterwards.
		adapter = new SceneDevicesAdapter(this, finalSceList);
		ListView lv = this.getListView();
		lv.setCacheColorHint(0);
		lv.setDivider(null);
		adapter.setListener(this);
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();

		if (App.netServices.isServerReachable() && !isExecStage) {
			// Requests the scene's device list on every resume outside execution, so the list
			// refreshes after returning from ScenarioDevAddActivity.
			new AppCmd3C().send(sceneid);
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
		handler.removeCallbacks(task);
		handler.removeCallbacks(taskClose);
		App.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isStopHandle = false;

		// Only the first back event finishes the screen, after cancelling pending tasks. Repeated
		// key events and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isStopHandle = true;
			handler.removeCallbacks(task);
			handler.removeCallbacks(taskClose);
			finish();
		} else {
			isStopHandle = super.onKeyDown(keyCode, event);
		}
		return isStopHandle;
	}

	@Override
	public void onItemClicked(View v, int position) {
		ItemSceneDevices sceneDev = finalSceList.get(position);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isAddSceneDev", false);
		mBundle.putSerializable("sceneDev", sceneDev);

		Intent it = new Intent();
		it.putExtras(mBundle);
		it.setClass(mContext, ScenarioDevAddActivity.class);
		startActivity(it);
	}

	@Override
	public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position) {
		// This local sceneid hides the field and is read from the clicked entry.
		String sceneid = finalSceList.get(position).getScenedev().getSceneid();
		Devices dev = finalSceList.get(position).getCtrlinfo();
		boolean enabled = false;
		if (isChecked) {
			enabled = true;
		}

		if (!App.netServices.isServerReachable()) {
			Utils.showToast(mContext, R.string.net_server_unreachable);
		} else {
			// Only the request is sent here; finalSceList changes only when a code 59 reply
			// arrives.
			new AppCmd3A().send(sceneid, enabled, dev);
		}
	}

	@Override
	public void onDeleteClicked(View v, int position) {
		ItemSceneDevices sceneDev = finalSceList.get(position);
		if (App.netServices.isServerReachable()) {
			// Does nothing when the server is unreachable. The entry is only removed when a code
			// 57 reply reports success.
			new AppCmd38().send(sceneDev.getScenedev().getSceneid(), sceneDev.getCtrlinfo().getId());
		}
	}

	/**
	 * Gives each entry a status before the run: 2 by default, 0 if a WiFi device is offline or a
	 * non-WiFi device has no online parent, 1 if its scene entry is disabled. Then it starts the
	 * task. An empty or null list returns early, so the task never starts.
	 */
	public void markSceneDevType(ArrayList<ItemSceneDevices> nItemList) {
		if (nItemList == null || nItemList.size() < 1) {
			return;
		}
		for (ItemSceneDevices itemScene : nItemList) {
			SceneDevices scene = itemScene.getScenedev();
			Devices dev = itemScene.getCtrlinfo();
			itemScene.setStatus(2);

			if (dev.isWiFiDev()) {
				if (!dev.isOnline()) {
					itemScene.setStatus(0);
					adapter.notifyDataSetChanged();
					continue;
				}
			} else {
				Devices pDev = dev.getParent();
				if (pDev == null || !pDev.isOnline()) {
					itemScene.setStatus(0);
					adapter.notifyDataSetChanged();
					continue;
				}
			}

			if (!scene.isEnabled()) {
				itemScene.setStatus(1);
				adapter.notifyDataSetChanged();
				continue;
			}
			adapter.notifyDataSetChanged();
		}

		// The groups are rebuilt from the statuses just set, on the task's first run.
		task.setRebuildGroup(true);
		handler.post(task);

	}

	/**
	 * Rebuilds finalSceList from a reply list, keeping only entries whose device id matches an
	 * entry in App.devList. Pid, name, place and online state are copied into the entry's own
	 * device from a clone. If either list is empty, it returns without clearing, so the old
	 * content stays. Example: 3 reply entries with 2 known ids show 2 rows.
	 */
	public void makeListViewContent(ArrayList<ItemSceneDevices> nItemList) {
		synchronized (App.devList) {
			if (App.devList == null || nItemList == null) {
				return;
			}

			if (App.devList.size() < 1) {
				return;
			}
			if (nItemList.size() < 1) {
				return;
			}

			finalSceList.clear();

			for (ItemSceneDevices itemScene : nItemList) {
				Devices sceDev = itemScene.getCtrlinfo();
				for (Iterator<Devices> itDev = App.devList.iterator(); itDev.hasNext();) {
					// Cloning leaves the global device entries untouched.
					Devices listDev = itDev.next().clone();
					if (sceDev.getId().equalsIgnoreCase(listDev.getId())) {
						sceDev.setPid(listDev.getPid());
						sceDev.setName(listDev.getName());
						sceDev.setPlace(listDev.getPlace());
						sceDev.setOnline(listDev.isOnline());

						// Added once per match, so duplicate ids in App.devList add the entry more
						// than once.
						finalSceList.add(itemScene);
					}
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();

		// Receives the device from a code 57 or 59 reply, for the id comparisons below.
		Devices resD = null;

		// Code 9: the matching entry's device is replaced by the received one, keeping the old
		// name, place and pid. Status 4 makes makeGroups skip the entry on the second pass.
		if (cmdCode == 9) {
			Lol.i(TAG, "Activity 收到 AppCmd09");
			Devices nDev = ((AppCmd09) appProtocal).getDev();

			for (int j = 0; j < finalSceList.size(); j++) {
				ItemSceneDevices oSceneExec = finalSceList.get(j);
				Devices oDev = oSceneExec.getCtrlinfo();
				if (oDev.getId().equalsIgnoreCase(nDev.getId())) {
					nDev.setName(oDev.getName());
					nDev.setPlace(oDev.getPlace());
					nDev.setPid(oDev.getPid());

					oSceneExec.setStatus(4);
					oSceneExec.setCtrlinfo(nDev);
					sendHandleMsg(handler, TASK_SHOW_CMD, "");
					break;
				}
			}
		}

		if (cmdCode == 57) {
			Lol.i(TAG, "Activity 收到AppCmd39!");
			final boolean result = ((AppCmd39) appProtocal).getAppCmdJson39().isResult();
			resD = ((AppCmd39) appProtocal).getAppCmdJson39().getCtrlinfo();
			// A final copy, so that the posted runnable can read it.
			final Devices delD = resD;

			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_del_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_del_fail));
			}
			// The adapter's list shrinks on the UI thread only, together with its notification,
			// and only when the server deleted the entry.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (Iterator<ItemSceneDevices> it = finalSceList.iterator(); it.hasNext();) {
						ItemSceneDevices itemD = it.next();
						if (result && itemD.getCtrlinfo().getId().equalsIgnoreCase(delD.getId())) {
							it.remove();
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

		// Code 59: on success, the enabled flag of each entry whose device id matches is set from
		// the reply. Both branches show the same message.
		if (cmdCode == 59) {
			Lol.i(TAG, "Activity 收到AppCmd3B!");
			boolean result = ((AppCmd3B) appProtocal).getAppCmdJson3B().isResult();
			SceneDevices resScene = ((AppCmd3B) appProtocal).getAppCmdJson3B().getScenedev();

			resD = ((AppCmd3B) appProtocal).getAppCmdJson3B().getCtrlinfo();

			if (result) {
				if (resScene.isEnabled()) {
					sendHandleMsg(handler, TASK_SHOW_MSG,
							getString(R.string.scenario_dev_edit_tips_update_success));
				} else {
					sendHandleMsg(handler, TASK_SHOW_MSG,
							getString(R.string.scenario_dev_edit_tips_update_success));
				}

				for (Iterator<ItemSceneDevices> it = finalSceList.iterator(); it.hasNext();) {
					ItemSceneDevices itemD = it.next();

					if (itemD.getCtrlinfo().getId().equalsIgnoreCase(resD.getId())) {
						itemD.getScenedev().setEnabled(resScene.isEnabled());
						sendHandleMsg(handler, TASK_SHOW_CMD, tmpSceList);
					}
				}
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_update_fail));
			}
		}
		// Code 61: the scene's device list, which is rebuilt through TASK_REFRESH_LIST.
		if (cmdCode == 61) {
			Lol.i(TAG, "Activity 收到AppCmd3D!");

			tmpSceList = ((AppCmd3D) appProtocal).getSceneDevList();
			sendHandleMsg(handler, TASK_REFRESH_LIST, tmpSceList);
		}

		// Outside execution, error codes are turned into a message resource by CvMapping and
		// shown.
		if (cmdCode == 255 && !isExecStage) {
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}

		// During execution, an error is matched to an entry by the serial stored when AppCmd08 was
		// sent; that entry gets status -1.
		if (cmdCode == 255 && isExecStage) {
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;

			for (int j = 0; j < finalSceList.size(); j++) {
				if (finalSceList.get(j).getSerial() == appCmdFF.getSerial()) {
					finalSceList.get(j).setStatus(-1);
					sendHandleMsg(handler, TASK_SHOW_CMD, "");
					break;
				}
			}

			Lol.e(TAG, appCmdFF.getAppCmdJsonFF().getInfo());
			return;
		}
	}

	/**
	 * Keeps adapter notification, list rebuilding and toasts inside handleMessage, where
	 * TASK_SHOW_CMD, TASK_REFRESH_LIST and TASK_SHOW_MSG select them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_SHOW_CMD:
				adapter.notifyDataSetChanged();
				break;
			case TASK_REFRESH_LIST:
				// For this message, obj is always the list taken from a code 61 reply.
				makeListViewContent((ArrayList<ItemSceneDevices>) msg.obj);
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			default:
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

	/**
	 * One task instance is reused across every run, so its group list and pass type persist
	 * between posts.
	 */
	private MyRun task = new MyRun();

	/**
	 * A batch keyed by pid: the parent's pid, or the device's own id when it has no pid.
	 */
	private class Group {
		String pid;
		ArrayList<ItemSceneDevices> list = new ArrayList<ItemSceneDevices>();

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public ArrayList<ItemSceneDevices> getList() {
			return list;
		}

		public void setList(ArrayList<ItemSceneDevices> list) {
			this.list = list;
		}
	}

	/**
	 * Runs the scene in two passes: taskType 0 sends every eligible entry, and taskType 1 resends
	 * those not yet answered. Each round sends one entry per group, with sendInterval (200 ms)
	 * between rounds and delayClose (3000 ms) before the second pass and before taskClose.
	 */
	class MyRun implements Runnable {
		boolean rebuildGroup = false;
		int delayClose = 3000;
		int sendInterval = 200;
		int taskType = 0;
		int itemNO = 0;

		ArrayList<Group> groupList = new ArrayList<Group>();

		public void setRebuildGroup(boolean rebuildGroup) {
			this.rebuildGroup = rebuildGroup;
		}

		public void setTaskType(int taskType) {
			this.taskType = taskType;
		}

		@Override
		public void run() {
			// When the server is unreachable, only a toast is shown and nothing is rescheduled, so
			// the run stops there.
			boolean isNowReachable = App.netServices.isServerReachable();
			if (isNowReachable) {

				if (rebuildGroup) {
					rebuildGroup = false;
					groupList = makeGroups(taskType);
				}

				// Send one device from each group per round
				Iterator<Group> itGrpList = groupList.iterator();
				while (itGrpList.hasNext()) {
					Lol.i(TAG, "=====================执行了一批设备=======================");

					Group group = itGrpList.next();
					Iterator<ItemSceneDevices> itItemList = group.getList().iterator();
					// Each group here has at least one entry: makeGroups never creates an empty
					// group, and a group is removed as soon as it empties.
					ItemSceneDevices ie = itItemList.next();
					itItemList.remove();
					// Status 3 means sent and awaiting a reply; taskClose turns any entry still at
					// 3 into -1.
					ie.setStatus(3);

					Devices clone = ie.getCtrlinfo().clone();

					Lol.i(TAG, "++++++++++++++++Pid:" + clone.getPid() + ",  ID:" + clone.getId());
					// LAN-reachable devices get DevCmdNo09 directly. Others get AppCmd08, and its
					// serial is saved so a code 255 error can be matched to the entry.
					if (clone.isLanReachable()) {

						new DevCmdNo09().send(clone);

					} else {
						AppCmd08 appCmd08 = new AppCmd08();
						ie.setSerial(appCmd08.getSerial());
						appCmd08.send(clone);
					}

					sendHandleMsg(handler, TASK_SHOW_CMD, "");

					if (group.list.size() == 0) {
						itGrpList.remove();
					}
				}
				// Example: groups P[a,b,c] and W[d] send a and d at 0 ms, b at 200 ms and c at 400
				// ms. P then empties, and the second pass follows 3000 ms later.
				if (groupList.size() == 0) {
					// The second pass rebuilds the groups without entries already at status 4. If
					// none remain, its first run finds no groups and schedules taskClose.
					if (taskType == 0) {
						taskType = 1;
						rebuildGroup = true;
						handler.postDelayed(task, delayClose);
						return;
					} else {
						handler.postDelayed(taskClose, delayClose);
					}
				} else {
					handler.postDelayed(task, sendInterval);
				}
			} else {
				Utils.showToast(mContext, R.string.net_server_unreachable);
			}
		}
	}

	/** Marks devices still waiting for a result as failed, or closes the screen if all are done */
	private Runnable taskClose = new Runnable() {
		// Starts true and is only ever cleared, never reset.
		boolean isAllDone = true;

		@Override
		public void run() {
			for (Iterator<ItemSceneDevices> it = finalSceList.iterator(); it.hasNext();) {
				ItemSceneDevices sceExec = it.next();
				// An entry still at status 3 got no reply within delayClose after the last round.
				if (sceExec.getStatus() == 3) {
					isAllDone = false;
					sceExec.setStatus(-1);
					sendHandleMsg(handler, TASK_SHOW_CMD, "");
				}
			}
			// The screen closes by itself only when no entry was still waiting.
			if (isAllDone) {
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_fail_left));
			}
		}
	};

	/**
	 * Collects entries to send, skipping offline, disabled and, on the second pass, answered ones.
	 * Entries with the same pid (ignoring case) share a group, so devices under one parent are
	 * spread over successive rounds while different parents are served in the same round. Example:
	 * d1 and d2 with pid P1 plus d3 without pid give P1[d1,d2] and d3's own id [d3].
	 */
	private ArrayList<Group> makeGroups(int taskType) {
		ArrayList<Group> result = new ArrayList<Group>();
		for (int l = 0; l < finalSceList.size(); l++) {

			ItemSceneDevices ie = finalSceList.get(l);
			Lol.i(TAG, "makeGroups device id:" + ie.getCtrlinfo().getId() + ", status:"
					+ ie.getStatus());

			// Skip devices that are offline or whose parent is offline
			if (ie.getCtrlinfo().isWiFiDev()) {
				if (!ie.getCtrlinfo().isOnline())
					continue;
			} else {
				Devices pDev = ie.getCtrlinfo().getParent();
				if (pDev == null || !pDev.isOnline()) {
					continue;
				}
			}

			if (!ie.getScenedev().isEnabled()) {
				continue;
			}

			if (taskType != 0 && ie.getStatus() == 4) {
				continue;
			}

			boolean isFound = false;
			for (int i = 0; i < result.size(); i++) {
				Group group = result.get(i);
				// A null or whitespace-only pid counts as none; the device's id is then matched
				// against group keys, so it can join the group of the parent it is.
				if (ie.getCtrlinfo().getPid() != null && ie.getCtrlinfo().getPid().trim().length() >= 1) {
					if (ie.getCtrlinfo().getPid().equalsIgnoreCase(group.getPid())) {
						group.getList().add(ie);
						isFound = true;
						break;
					}
				} else {
					if (ie.getCtrlinfo().getId().equalsIgnoreCase(group.getPid())) {
						group.getList().add(ie);
						isFound = true;
						break;
					}
				}
			}

			if (!isFound) {
				Group nGroup = new Group();
				if (ie.getCtrlinfo().getPid() != null && ie.getCtrlinfo().getPid().trim().length() >= 1) {
					nGroup.setPid(ie.getCtrlinfo().getPid());
				} else {
					nGroup.setPid(ie.getCtrlinfo().getId());
				}
				nGroup.getList().add(ie);
				result.add(nGroup);
			}
		}
		return result;
	}
}
