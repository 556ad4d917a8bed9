/*
 * Lets the user pick a device and the on/off state of each of its ways for a scene entry, then
 * sends the entry to the server and waits for the reply on the command bus. onCreate builds the
 * device list from the intent extras and App.devList, makes the spinner refill the way grid, and
 * sends AppCmd36 or AppCmd3A on commit. Replies reach handleAppCmd only while the screen is
 * resumed, because the observer joins the bus in onResume and leaves it in onPause. Toasts go
 * through the handler, and a successful reply closes the screen.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.listitem.GridViewPowerListAdapter;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.protocol.app.AppCmd36;
import com.soltera.protocol.app.AppCmd37;
import com.soltera.protocol.app.AppCmd3A;
import com.soltera.protocol.app.AppCmd3B;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 场景设备添加/修改Activity
 */
public class ScenarioDevAddActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	/**
	 * Adds a device to a scene (AppCmd36) or changes the state an entry sets (AppCmd3A). The
	 * state is edited on clones, so nothing the caller holds changes before the server agrees.
	 */
	private String TAG = "ScenarioDevAddActivity";

	/**
	 * Set in onCreate. The click listeners and the handler use it for tips and toasts.
	 */
	private Context mContext = null;

	/**
	 * Created once in onCreate, so it exists before onResume calls addToObservable.
	 */
	private ObserverAppCmd observerAppCmd = null;

	/**
	 * The only message kind the handler acts on; any other what value is ignored.
	 */
	private static final int TASK_SHOW_MSG = 2;

	/**
	 * Devices offered by the spinner: on edit only the entry's device, on add every controllable
	 * device not yet in the scene.
	 */
	private ArrayList<Devices> devList = new ArrayList<Devices>();

	/**
	 * The ways of the selected device. The adapter holds this instance, so it is refilled in place.
	 */
	private ArrayList<Power> powerList = new ArrayList<Power>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		mContext = this;
		setContentView(R.layout.layout_scenario_dev_add);
		App.addActivity(this);

		setTitle(R.string.scenario_dev_add_title);

		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle mBundle = getIntent().getExtras();
		// sceneDev must be in the extras in both modes, because commit reads the scene id and its
		// enabled flag from it even when adding.
		final boolean isAddSceneDev = mBundle.getBoolean("isAddSceneDev");
		final ItemSceneDevices sceneDev = (ItemSceneDevices) mBundle.getSerializable("sceneDev");

		if (isAddSceneDev) {
			// currentList is only sent on add. Its devices are not offered again.
			ArrayList<ItemSceneDevices> currentList = (ArrayList<ItemSceneDevices>) mBundle
					.getSerializable("currentList");
			// Holds the App.devList lock while walking the list, so the walk does not interleave
			// with other code that locks the same list. Each kept device is cloned, so edits here
			// never touch the shared entry.
			synchronized (App.devList) {
				for (Iterator<Devices> itDev = App.devList.iterator(); itDev.hasNext();) {
					Devices dev = itDev.next();
					// Devices that CvMapping marks as not controllable are never offered.
					if (CvMapping.isNotCtrledDev(dev.getType())) {
						continue;
					}
					boolean isInScene = false;
					// Entries match by id with case ignored, so an entry with id "ab01" hides a
					// device with id "AB01".
					for (ItemSceneDevices item : currentList) {
						if (item.getCtrlinfo().getId().equalsIgnoreCase(dev.getId())) {
							isInScene = true;
							break;
						}
					}
					if (!isInScene) {
						devList.add(dev.clone());
					}
				}
			}
		} else {
			// On edit the list holds exactly the entry's device, cloned, so the spinner has one
			// choice and is disabled below.
			devList.add(sceneDev.getCtrlinfo().clone());
		}

		final Spinner spinnerSceneDevAddDev = (Spinner) findViewById(R.id.spinnerSceneDevAddDev);
		GridView gridViewSceneDevAddPower = (GridView) findViewById(R.id.gridViewSceneDevAddPower);
		Button buttonSceneDevAddCommit = (Button) findViewById(R.id.buttonSceneDevAddCommit);
		Button buttonSceneDevAddCancel = (Button) findViewById(R.id.buttonSceneDevAddCancel);

		// Devices.toString() gives "name  (place)".
		ArrayAdapter<Devices> devAdapter = new ArrayAdapter<Devices>(this,
				android.R.layout.simple_spinner_item, devList);
		devAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSceneDevAddDev.setAdapter(devAdapter);
		// Only add mode lets the user change the device.
		spinnerSceneDevAddDev.setEnabled(isAddSceneDev);

		final GridViewPowerListAdapter powerAdapter = new GridViewPowerListAdapter(this, powerList);
		gridViewSceneDevAddPower.setAdapter(powerAdapter);

		// The spinner calls this for its first item when it is shown, which fills the grid; each
		// later pick swaps in the ways of another clone, and taps made on the earlier device stay
		// on that clone.
		spinnerSceneDevAddDev.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Lol.i(TAG, "选择的设备是：" + devList.get(position).getId());
				powerList.clear();
				powerList.addAll(Arrays.asList(devList.get(position).getPower()));
				powerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The Power objects belong to the selected clone, so a tap sets the state that is sent.
		gridViewSceneDevAddPower.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Power p = powerList.get(position);
				// Each tap flips one way, so two taps bring it back.
				p.setOn(!p.isOn());
				powerAdapter.notifyDataSetChanged();
			}
		});

		buttonSceneDevAddCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when devList is empty, for example when every controllable device is
				// already in the scene.
				Devices dev = (Devices) spinnerSceneDevAddDev.getSelectedItem();
				String sceneid = sceneDev.getScenedev().getSceneid();
				boolean enabled = sceneDev.getScenedev().isEnabled();
				if (dev == null) {
					Utils.showTips(mContext, R.string.scenario_dev_add_tips_no_dev);
				} else if (!App.netServices.isServerReachable()) {
					Utils.showTips(mContext, R.string.net_server_unreachable);
				} else if (isAddSceneDev) {
					// Replies: 0x37 for an add, 0x3B for a change, both handled in handleAppCmd.
					new AppCmd36().send(sceneid, enabled, dev);
				} else {
					new AppCmd3A().send(sceneid, enabled, dev);
				}
			}
		});

		buttonSceneDevAddCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScenarioDevAddActivity.this.finish();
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
	 * Created with the activity on the main thread, so toasts run there even though handleAppCmd
	 * runs on the thread that published the command.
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

	/**
	 * Packs what and obj into a new Message and queues it on h.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Every command on the bus arrives here, not only replies to this screen's request, so
		// each branch tests its own code and all other codes are ignored.
		int cmdCode = appProtocal.getCmdCodeInt();

		// 0x37: 添加场景设备的应答
		if (cmdCode == 55) {
			Lol.i(TAG, "Activity 收到AppCmd37!");
			boolean result = ((AppCmd37) appProtocal).getAppCmdJson37()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_add_tips_add_success));
				// Success closes the screen. Failure keeps it open, so the user can change the
				// state and commit again.
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_add_tips_add_fail));
			}
		}

		// 0x3B: 修改场景设备的应答
		if (cmdCode == 59) {
			Lol.i(TAG, "Activity 收到AppCmd3B!");
			boolean result = ((AppCmd3B) appProtocal).getAppCmdJson3B()
					.isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_update_success));
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.scenario_dev_edit_tips_update_fail));
			}
		}

		// 0xFF: 错误应答
		if (cmdCode == 255) {
			// Any error reply is shown while this screen listens, whichever request it answers;
			// CvMapping maps the error code to a string resource id.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(code)));
		}
	}

}
