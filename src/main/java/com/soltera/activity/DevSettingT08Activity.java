/*
 * A settings screen for a single device with only info, back and delete controls. onCreate looks
 * up the device by the "devId" extra, sets the title, and wires the buttons. Between onResume and
 * onPause, incoming app commands are handled by handleAppCmd and posted to handler, which re-reads
 * the device into dev24G, calls updateUI or shows a toast. sendCtrlCmd checks that the device or
 * its parent is online, then sends over the LAN with DevCmdNo09 or otherwise through AppCmd08.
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

/**
 * 
 * 具体分页里
 * 
 */
public class DevSettingT08Activity extends Activity implements
		ObserverAppCmd.OnAppCmdRecieved {

	private String TAG = "DevSettingT08Activity";
	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	

	/**
	 * Current device state, replaced on every TASK_REFRESH_LIST; the listeners read its id when
	 * clicked.
	 */
	private Devices dev24G = null;

	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage touches views
	 * there regardless of which thread calls handleAppCmd.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TASK_REFRESH_LIST:
				//dev中从globalList里取
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT08Activity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				dev24G = dev;
				updateUI(dev24G);//更新dev24G,拿到了dev24G的更改状态
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type08);// 设置页面的布局

		mContext = this;
		App.addActivity(DevSettingT08Activity.this);

		//观察者
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		// Callers must supply the device id under the "devId" extra.
		String devId = getIntent().getExtras().getString("devId");//拿到devId;
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);
		
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			// Listener setup is skipped on this path, so nothing later reads a null dev24G from a
			// click.
			finish();
		} else {
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);//找到标题栏TITLE；
			tvTitle.setText(dev24G.getName());//改标题栏的名字

			Button btnBack = (Button) findViewById(R.id.btnBack);// 返回按钮
			Button btnDel = (Button) findViewById(R.id.btnDel);// 设备删除

			ImageView ivInfo = (ImageView) findViewById(R.id.ivInfo);// 设备信息
		
			ivInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					it.putExtras(mBundle);
					// The info screen class comes from the device object.
					it.setClass(mContext, dev24G.getInfoClass());
					startActivity(it);
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});// 返回键

			btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DevSettingT08Activity.this,
							DevSettingDelDevActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					i.putExtras(mBundle);
					// This request code must match the case in onActivityResult; only RESULT_OK
					// from there closes this screen.
					startActivityForResult(i, 5250001);
				}
			});// 删除键

			updateUI(dev24G);//更新dev24G,拿到了dev24G的更改状态
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5250001:// 删除设备
			if (resultCode == RESULT_OK) {
				Lol.i(TAG, "RESULT_OK");
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();//观察者
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, ".onPause");
		observerAppCmd.delFromObservable();//观察者
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(DevSettingT08Activity.this);//清除当前Activity
	}
	
	/**
	 * 刷新界面：拿到最新状态
	 * @param dev
	 */
	private void updateUI(Devices dev) {

		// 判断是否在线
		if (!dev.isOnline()) {
			// An offline device is reset before anything else reads its state.
			dev.reset();
		}

		{
			{// 改新状态
				if (dev.getPower() != null && dev.getPower().length < 2) {
				}
			}
		}
	}

	/**
	 * 发送控制命令
	 * 
	 * @param dev
	 */
	void sendCtrlCmd(Devices dev) {
		/**
		 * PID 为Null或为空串时，该设备为主设备 否则为子设备，等同于判断主设备条件
		 */
		if (dev.getPid() == null || dev.getPid().trim().length() < 1) {
			// With a null or blank pid, for example "  " after trim, the device counts as a main
			// device and must itself be online.
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else {
			Devices pDev = dev.getParent();
		
			// For a sub-device, a missing or offline parent blocks the send; the child's own
			// online flag is not checked.
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
				
			}
		}

		// A LAN-reachable device is sent DevCmdNo09 directly; otherwise AppCmd08 is used.
		if (dev.isLanReachable()/* 本地可控 */) {
			new DevCmdNo09().send(dev); // 发送
			
		} else {
			new AppCmd08().send(dev);// 发送
		}
	}

	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		
		// Codes 7 and 9 refresh, 17 reports deletion, 19 reports update, and 255 carries an error
		// code. Each cast relies on the code matching its command class.
		int cmdCode = appProtocal.getCmdCodeInt();//获取命令

		if (cmdCode == 7) {// 更新状态
			Lol.i(TAG, "Activity 收到 AppCmd07");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 9) {// 更新状态
			Lol.i(TAG, "Activity 收到AppCmd09");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 17) {// 删除设备
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_del_dev_success));
				// Queues the success toast and then closes the screen.
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}

		if (cmdCode == 19) {// 更新设备
			Lol.i(TAG, "Activity 收到AppCmd13!");
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_fail));
			}
			// The screen refreshes after an update reply, whether it succeeded or failed.
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 255) {// 失败
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// The error code is mapped to a string resource id by CvMapping.
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}

	/**
	 * Builds a message with the given what and obj and queues it on h. Refresh calls pass "",
	 * which handleMessage never reads.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg;
		msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	

}
