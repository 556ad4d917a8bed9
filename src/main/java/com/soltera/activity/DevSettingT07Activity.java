/*
 * Shows one device whose first two power channels are drawn as an on/off panel (channel 0) and a
 * lock icon (channel 1), and sends user changes to the device. onCreate looks up the device by the
 * "devId" extra, wires the views and listeners, and draws the first state. Each click changes a
 * clone of the device and passes it to sendCtrlCmd, which checks that the device or its parent is
 * online, then sends either over the LAN or through AppCmd08. Incoming commands reach handleAppCmd
 * only between onResume and onPause, and are turned into handler messages that re-read the device
 * into dev24G and redraw it, or show a toast.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 单键开关/(双功能)
 * 
 * 
 * 具体分页
 * 
 */
public class DevSettingT07Activity extends Activity implements
		ObserverAppCmd.OnAppCmdRecieved {

	private String TAG = "DevSettingT07Activity";
	private Context mContext;
	private ObserverAppCmd observerAppCmd;

	private RelativeLayout rlPannel;
	private ImageView ivDevT7MoreInfo, ivDevT7MoreLock,
			ivDevT7MoreTimer;
	private Button btnDevT7MoreBack, btnDevT7MoreDel;
	private LinearLayout rlPowerOn;
	private LinearLayout rlPowerOff;

	/**
	 * Current device state read by every listener; replaced on each refresh, and clicks change a
	 * clone of it rather than the field itself.
	 */
	private Devices dev24G = null;

	/**
	 * Message codes understood by handler: TASK_REFRESH_LIST carries no payload, while
	 * TASK_SHOW_MSG carries the toast text in msg.obj.
	 */
	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so view
	 * changes made in handleMessage run there and not on the thread that called handleAppCmd.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TASK_REFRESH_LIST:
				// Re-reads the device by id, so the screen shows the latest global state rather
				// than the copy it held.
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT07Activity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				dev24G = dev;
				updateUI(dev24G);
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
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type07);// 设置页面的布局

		mContext = this;
		// Paired with App.removeActivity in onDestroy.
		App.addActivity(DevSettingT07Activity.this);

		// Built here but attached to the observable only in onResume.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		// Callers must put the device id under the "devId" extra.
		String devId = getIntent().getExtras().getString("devId");
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);

		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			// All view setup is skipped on this path, so no listener or updateUI ever sees a null
			// dev24G.
			finish();
		} else {
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(dev24G.getName());

			btnDevT7MoreBack = (Button) findViewById(R.id.btnDevT7MoreBack);// 返回按钮
			btnDevT7MoreDel = (Button) findViewById(R.id.btnDevT7MoreDel);// 设备删除

			rlPannel = (RelativeLayout) findViewById(R.id.rlPannel);
			// Both panels are inflated without a parent and stacked in rlPannel, and only one is
			// visible at a time; starting with Off shown is a placeholder until updateUI runs.
			rlPowerOff = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.item_grid_power_unit_off, null);// 关
			rlPowerOn = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.item_grid_power_unit_on, null);// 开

			ivDevT7MoreInfo = (ImageView) findViewById(R.id.ivDevT7MoreInfo);// 设备信息
			ivDevT7MoreLock = (ImageView) findViewById(R.id.ivDevT7MoreLock);// 锁按钮
			ivDevT7MoreTimer = (ImageView) findViewById(R.id.ivDevT7MoreTimer);// 定时

			rlPannel.addView(rlPowerOff);
			rlPannel.addView(rlPowerOn);

			rlPowerOn.setVisibility(View.GONE);
			rlPowerOff.setVisibility(View.VISIBLE);

			// The Off panel is visible while channel 0 is off, so tapping it requests on. Both
			// channels are indexed, so at least two power entries are required. For example, a
			// one-entry array shows the unavailable toast and sends nothing.
			rlPowerOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dev24G.getPower() != null && dev24G.getPower().length >= 2) {
						//clone修改状态，然后发送生效
						Devices clone = dev24G.clone();
						clone.getPower()[0].setOn(true);
						sendCtrlCmd(clone);
					} else {
						Utils.showToast(mContext,
								R.string.devices_tips_state_unavailable);
					}
				}
			});
			// Inverse of the Off panel: while channel 0 is on, tapping requests off.
			rlPowerOn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dev24G.getPower() != null && dev24G.getPower().length >= 2) {
						Devices clone = dev24G.clone();
						clone.getPower()[0].setOn(false);
						sendCtrlCmd(clone);
					} else {
						Utils.showToast(mContext,
								R.string.devices_tips_state_unavailable);
					}
				}
			});
			
			ivDevT7MoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					it.putExtras(mBundle);
					// The info screen class is supplied by the device object itself.
					it.setClass(mContext, dev24G.getInfoClass());
					startActivity(it);
				}
			});
			// Toggles channel 1 from the current dev24G state. The icon is not changed here; it
			// flips only when a status command later triggers a refresh.
			ivDevT7MoreLock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dev24G.getPower() != null && dev24G.getPower().length >= 2) {
						Devices clone = dev24G.clone();
						if(dev24G.getPower()[1].isOn()){
							clone.getPower()[1].setOn(false);
						}else{
							clone.getPower()[1].setOn(true);
						}
						sendCtrlCmd(clone);
					} else {
						Utils.showToast(mContext,
								R.string.devices_tips_state_unavailable);
					}
				}
			});
			ivDevT7MoreTimer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					it.putExtras(mBundle);
					it.setClass(mContext, ScheduleTaskListActivity.class);
					startActivity(it);
				}
			});

			btnDevT7MoreBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});// 返回键

			btnDevT7MoreDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(DevSettingT07Activity.this,
							DevSettingDelDevActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("devId", dev24G.getId());
					i.putExtras(mBundle);
					// This request code must match the case in onActivityResult.
					startActivityForResult(i, 5250001);
				}
			});// 删除键

			updateUI(dev24G);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the deletion screen closes this one. Cancelling there leaves the
		// screen open.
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
		// Commands are received only while the screen is in the foreground; onPause detaches
		// again.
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
		App.removeActivity(DevSettingT07Activity.this);
	}
	
	/**
	 * 刷新界面：拿到最新状态
	 * @param dev
	 */
	private void updateUI(Devices dev) {

		// 判断是否在线
		if (!dev.isOnline()) {
			// An offline device is reset before its power state is read, so the panels show the
			// reset state rather than the last reported one.
			dev.reset();
		}

		{
			{// 改新状态
				// With fewer than two power entries, the views are left unchanged.
				if (dev.getPower() != null && dev.getPower().length >= 2) {
					if (dev.getPower()[0].isOn()) {
						// Channel 0 on shows the On panel, whose tap turns it off.
						rlPowerOn.setVisibility(View.VISIBLE);
						rlPowerOff.setVisibility(View.GONE);
					} else {
						rlPowerOn.setVisibility(View.GONE);
						rlPowerOff.setVisibility(View.VISIBLE);
					}
					if (dev.getPower()[1].isOn()) {
						//设置图片为锁开
						ivDevT7MoreLock.setImageResource(R.drawable.ic_blue_unlocked);
					}else{
						//设置图片为锁关
						ivDevT7MoreLock.setImageResource(R.drawable.ic_blue_locked);
					}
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
			// A blank pid, such as "  ", trims to length 0 and so counts as a main device, which
			// must itself be online.
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else {
			// For a sub-device, only the parent's presence and online flag are checked, not the
			// child's own flag.
			Devices pDev = dev.getParent();
		
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
				
			}
		}

		// Sends directly with DevCmdNo09 when the device is reachable on the LAN; otherwise sends
		// through AppCmd08.
		if (dev.isLanReachable()/* 本地可控 */) {
			new DevCmdNo09().send(dev); // 发送
			
		} else {
			new AppCmd08().send(dev);// 发送
		}
	}

	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		
		// Codes 7 and 9 refresh, 17 reports deletion, 19 reports update, and 255 reports an error.
		// Each cast below relies on the code matching that command's class.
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
				// The toast is queued before finish, and the screen closes on success.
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
			// The refresh is posted whether the update succeeded or failed.
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 255) {// 失败
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// CvMapping turns the error code into a string resource id.
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}

	/**
	 * Wraps what and obj into a new message queued on h. Refresh calls pass "", which the handler
	 * ignores.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg;
		msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	

}
