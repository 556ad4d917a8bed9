/*
 * Shows one device, found by the "devId" extra in the global device list, and closes at once with
 * a toast if no such device exists. Its buttons open an info screen and a delete screen for the
 * same device id, and a successful result from the delete screen closes this one. While resumed,
 * the activity is registered with the shared app command observable. handleAppCmd turns incoming
 * commands into messages for a Handler built with the activity, which shows toasts or re-reads the
 * device and redraws.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

public class DevSettingT09Activity extends Activity implements
		ObserverAppCmd.OnAppCmdRecieved {

	private String TAG = "DevSettingT09Activity";

	private ObserverAppCmd observerAppCmd;
	private Context mContext;

	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;

	/**
	 * Current copy of the device; the refresh handler replaces it, so the click listeners read
	 * whichever copy is current when clicked.
	 */
	private Devices dev24G = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type09);

		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle bundle = getIntent().getExtras();
		String devId = bundle.getString("devId");
		// Null when the id is not in the global list; views are only wired in the else branch, so
		// the listeners and updateUI always have a device.
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);// 设备标题
			tvTitle.setText(dev24G.getName());

			Button btnBack = (Button) findViewById(R.id.btnBack);
			Button btnDel = (Button) findViewById(R.id.btnDel);// 删除

			ImageView ivInfo = (ImageView) findViewById(R.id.ivInfo);
			ivInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					it.putExtras(mBundle);
					it.setClass(mContext, dev24G.getInfoClass());
					startActivity(it);
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mContext, DevSettingDelDevActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					i.putExtras(mBundle);
					// This request code must match the case in onActivityResult.
					DevSettingT09Activity.this.startActivityForResult(i,
							5250001);
				}
			});

			updateUI(dev24G);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Only RESULT_OK from the delete screen closes this screen; a cancelled or other result
		// leaves it open.
		case 5250001:
			if (resultCode == Activity.RESULT_OK) {
				Lol.i(TAG, "RESULT_OK");
				finish();
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground, paired with the removal in onPause, so commands
		// arriving while paused are not handled here.
		observerAppCmd.addToObservable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, ".onPause");
		observerAppCmd.delFromObservable();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}

	private void updateUI(Devices dev) {
		// An offline device is reset before anything is shown from it.
		if (!dev.isOnline()) {
			dev.reset();
		}
		if (dev.getPower() != null) {
			if (dev.getPower().length < 2) {

			}
		}
	}

	void sendCtrlCmd(Devices dev) {
		// A device with a null or blank pid must itself be online, while a child device needs an
		// online parent; either failure shows a toast and sends nothing.
		if (dev.getPid() == null || dev.getPid().trim().length() < 1) {
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else {
			Devices pDev = dev.getParent();
			if (pDev != null && pDev.isOnline()) {

			} else {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}

		// The LAN command is used when the device is reachable locally, otherwise AppCmd08 is
		// sent.
		if (dev.isLanReachable()) {
			new DevCmdNo09().send(dev);
		} else {
			new AppCmd08().send(dev);
		}
	}

	@Override
	public void handleAppCmd(final AppProtocal appProtocal) {
		// Each branch queues a message for the handler instead of touching views directly; 0x07
		// and 0x09 only ask for a refresh.
		int cmdCode = appProtocal.getCmdCodeInt();

		// 刷新列表.
		if (cmdCode == 0x07) {
			Lol.i(TAG, "Activity 收到 AppCmd07");
			sendHandleMsg(this.handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0x09) {
			Lol.i(TAG, "Activity 收到AppCmd09");
			sendHandleMsg(this.handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 0x11) {
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();

			if (result) {
				sendHandleMsg(this.handler, TASK_SHOW_MSG, this
						.getString(R.string.devices_t0_tips_del_dev_success));
				// finish does not clear the handler's queue, so the queued success toast is still
				// shown.
				finish();
			} else {
				sendHandleMsg(this.handler, TASK_SHOW_MSG, this
						.getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}

		if (cmdCode == 0x13) {
			Lol.i(TAG, "Activity 收到AppCmd13!");
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(this.handler, TASK_SHOW_MSG, this
						.getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(this.handler, TASK_SHOW_MSG, this
						.getString(R.string.devices_t0_tips_update_dev_fail));
			}

			// The device is re-read after an update reply whether it succeeded or failed.
			sendHandleMsg(this.handler, TASK_REFRESH_LIST, "");

		}

		if (cmdCode == 0xFF) {
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// An 0xFF reply carries an error code that CvMapping turns into a string resource for
			// the toast.
			sendHandleMsg(this.handler, TASK_SHOW_MSG,
					this.getString(CvMapping.getResIdByIdx(code)));
		}
	}

	private void sendHandleMsg(Handler h, int what, Object amsg) {
		// obj holds the toast text for TASK_SHOW_MSG and is ignored for TASK_REFRESH_LIST.
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:
				// Looks the device up again by the current id; the helper returns null when it is
				// gone.
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT09Activity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				dev24G = dev;
				updateUI(dev24G);
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			}
		}
	};
}
