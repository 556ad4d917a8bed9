/*
 * Settings screen for one dimmable device. It shows the brightness as a three-digit image readout
 * and on a seek bar, lets the user step or drag the brightness, toggles power, and opens the info,
 * schedule and delete screens. Each edit is made on a clone of devT04 and sent by DevCmdNo09 when
 * the device is LAN-reachable, otherwise by AppCmd08. Replies come in through ObserverAppCmd,
 * which is attached only between onResume and onPause, and are posted to the handler. The handler
 * reloads the device and reposts UpdateUITask. The fields isWhiteTrackingTouch and whichProgBar
 * stop these refreshes from moving the bar under the user's finger.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType04;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

public class DevSettingT04Activity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = "DevSetting24gT04Activity";
	private Button buttonDevT04SettingBack;
	private Button buttonDevT04SettingDelete;
	private ImageView imageViewDevT04SettingInfoBtn;
	private ImageView imageViewDevT04SettingTime2CtrlBtn;
	private ImageView imageViewDevT04SettingPowerBtn;

	private ImageView imageViewDevT04SettingHighNum;
	private ImageView imageViewDevT04SettingMidNum;
	private ImageView imageViewDevT04SettingLowNum;

	private SeekBar seekBarDevT04SettingLight;
	private ImageView imageViewDevT04SettingMinus;
	private ImageView imageViewDevT04SettingPlus;

	private Dev24GType04 devT04 = null;
	private ObserverAppCmd observerAppCmd;
	private Context mContext;
	
	/**
	 * Set to -1 normally and to 2 when a drag is released. It returns to -1 only when
	 * ResetFlagTask runs, 2000 ms after the latest refresh message.
	 */
	private int whichProgBar = -1;
	private int maxLight = 15;
	/**
	 * Debounce delay in ms for brightness sends. Dragging 5→9 with steps less than 150 ms apart
	 * sends only the final 9.
	 */
	private int taskInterval = 150;
	/**
	 * The task objects are single reused instances, so removeCallbacks can cancel an earlier post
	 * of the same task before reposting it.
	 */
	private ResetFlagTask resetFlagTask = new ResetFlagTask();
	private UpdateUITask updateUITask = new UpdateUITask();
	private SendCmdTask sendCmdTask = new SendCmdTask();
	
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch.
	 */
	private boolean isWhiteTrackingTouch = false;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type04);
		mContext = this;
		App.addActivity(this);
		// Only created here; it starts receiving commands in onResume.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		String devId = this.getIntent().getExtras().getString("devId");
		devT04 = (Dev24GType04) Utils.getDevCloneFromGlobalDevList(devId);
		if (devT04 == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			this.finish();
		} else {
			set_view();
			updateUI(devT04);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// This is the request code the delete button passes. RESULT_OK from the delete screen
		// closes this screen as well.
		case 5250001:
			if (resultCode == RESULT_OK) {
				Lol.i(TAG, "RESULT_OK");
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, ".onPause");
		// Commands that arrive while paused are not delivered here, and onResume does not trigger
		// a refresh itself.
		observerAppCmd.delFromObservable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with App.addActivity in onCreate.
		App.removeActivity(DevSettingT04Activity.this);
	}

	/**
	 * Binds views and listeners. It requires devT04 to be non-null, which onCreate checks first.
	 */
	private void set_view() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(devT04.getName());
		buttonDevT04SettingBack = (Button) findViewById(R.id.buttonDevT04SettingBack);
		buttonDevT04SettingDelete = (Button) findViewById(R.id.buttonDevT04SettingDelete);
		imageViewDevT04SettingHighNum = (ImageView) findViewById(R.id.imageViewDevT04SettingHighNum);
		imageViewDevT04SettingMidNum = (ImageView) findViewById(R.id.imageViewDevT04SettingMidNum);
		imageViewDevT04SettingLowNum = (ImageView) findViewById(R.id.imageViewDevT04SettingLowNum);
		seekBarDevT04SettingLight = (SeekBar) findViewById(R.id.seekBarDevT04SettingLight);
		imageViewDevT04SettingMinus = (ImageView) findViewById(R.id.imageViewDevT04SettingMinus);
		imageViewDevT04SettingPlus = (ImageView) findViewById(R.id.imageViewDevT04SettingPlus);
		imageViewDevT04SettingInfoBtn = (ImageView) findViewById(R.id.imageViewDevT04SettingInfoBtn);
		imageViewDevT04SettingTime2CtrlBtn = (ImageView) findViewById(R.id.imageViewDevT04SettingTime2CtrlBtn);
		imageViewDevT04SettingPowerBtn = (ImageView) findViewById(R.id.imageViewDevT04SettingPowerBtn);
		imageViewDevT04SettingMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on a clone, so devT04 keeps the last reported state until a refresh
				// replaces it. Lower bound is 1: at light 1 nothing is sent.
				Dev24GType04 clone = (Dev24GType04) devT04.clone();
				if (clone.getLight() > 1) {
					clone.setLight(clone.getLight() - 1);
					sendCtrlCmd(clone);
				}
			}
		});
		imageViewDevT04SettingPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dev24GType04 clone = (Dev24GType04) devT04.clone();
				// Upper bound maxLight (15) must stay equal to the seek bar maximum.
				if (clone.getLight() < maxLight) {
					// Example: light 14 sends 15; at 15 the check above blocks the send.
					clone.setLight(devT04.getLight() + 1);
					sendCtrlCmd(clone);
				}
			}
		});
		imageViewDevT04SettingInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				// Only the id is passed; the next screen looks the device up itself.
				mBundle.putString("devId", devT04.getId());
				it.putExtras(mBundle);
				it.setClass(mContext, devT04.getInfoClass());
				startActivity(it);
			}
		});
		imageViewDevT04SettingTime2CtrlBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", devT04.getId());
				it.putExtras(mBundle);
				it.setClass(mContext, ScheduleTaskListActivity.class);
				startActivity(it);
			}
		});
		imageViewDevT04SettingPowerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A device with a non-blank pid is reached through its parent, so the parent's
				// online state decides. Otherwise the device's own state decides.
				if (devT04.getPid() != null && devT04.getPid().trim().length() >= 1) {
					Devices pDev = devT04.getParent();
					if (pDev == null || !pDev.isOnline()) {
						Utils.showToast(mContext, R.string.net_offline);
						return;
					}
				} else {
					if (!devT04.isOnline()) {
						Utils.showToast(mContext, R.string.net_offline);
						return;
					}
				}
			
				// Toggles only the first power entry, on a clone. A device without any power entry
				// gets the "state unavailable" toast instead.
				if (devT04.getPower() != null && devT04.getPower().length >= 1) {
					Devices clone = devT04.clone();
					if (clone.getPower()[0].isOn()) {
						clone.getPower()[0].setOn(false);
					} else {
						clone.getPower()[0].setOn(true);
					}
					// The clone goes directly over the LAN when reachable; otherwise it goes
					// through AppCmd08.
					if (clone.isLanReachable()) {
						new DevCmdNo09().send(clone);
					} else {
						new AppCmd08().send(clone);
					}
				} else {
					Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
				}
			}
		});
		// Same limit as maxLight, so the bar and the plus button share one range of 1 to 15.
		seekBarDevT04SettingLight.setMax(maxLight);
		seekBarDevT04SettingLight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (devT04 == null)
					return;
				if (fromUser) {
					Dev24GType04 clone = (Dev24GType04) devT04.clone();
					if (fromUser) {
						// The bar starts at 0, but brightness starts at 1. Dragging to 0 shows 001
						// and sends light 1.
						if (progress < 1) {
							progress = 1;
						}
					}
					clone.setLight(progress);
					showLedNums(progress);
					// Drops a queued refresh so it cannot redraw the readout with the older value
					// just after the user moved it.
					handler.removeCallbacks(updateUITask);
					// The same task instance is reset and reposted, so a burst of moves sends only
					// the newest clone once the 150 ms delay passes without another move.
					sendCmdTask.setDev(clone);
					handler.removeCallbacks(sendCmdTask);
					handler.postDelayed(sendCmdTask, taskInterval);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isWhiteTrackingTouch = true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isWhiteTrackingTouch = false;
				// keeps updateUI from moving the bar until ResetFlagTask clears the flag
				whichProgBar = 2;
			}

		});
		buttonDevT04SettingBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DevSettingT04Activity.this.finish();
			}
		});
		buttonDevT04SettingDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, DevSettingDelDevActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", devT04.getId());
				i.putExtras(mBundle);
				startActivityForResult(i, 5250001);
			}
		});
	}

	/**
	 * Used by the plus, minus and SendCmdTask paths. It rejects the send when the device (or its
	 * parent, if pid is set) is offline or the device has no power entry. Otherwise it picks LAN
	 * or AppCmd08 as the power button does.
	 */
	void sendCtrlCmd(Dev24GType04 dev) {
		if (dev.getPid() != null && dev.getPid().trim().length() >= 1) {
			Devices pDev = dev.getParent();
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else {
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
	
		if (dev.getPower() != null && dev.getPower().length >= 1) {
			if (dev.isLanReachable()) {
				new DevCmdNo09().send(dev);
			} else {
				new AppCmd08().send(dev);
			}
		} else {
			Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
		}
	}

	/**
	 * Splits light into hundreds, tens and units, each drawn from a digit image. Example: 15 gives
	 * 0, 1, 5. Input must be 0..999 to index numberPic.
	 */
	private void showLedNums(int light) {
		int[] numberPic = { R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9 };
		int hNumber = light / 100;
		int mNumber = (light - hNumber * 100) / 10;
		int lNumber = (light - hNumber * 100) % 10;
		imageViewDevT04SettingHighNum.setImageResource(numberPic[hNumber]);
		imageViewDevT04SettingMidNum.setImageResource(numberPic[mNumber]);
		imageViewDevT04SettingLowNum.setImageResource(numberPic[lNumber]);
	}

	private void updateUI(Dev24GType04 dev) {
		// Only the id of the argument is used. The state shown is a fresh clone from the global
		// list, so the device must still be listed.
		Dev24GType04 dev1 = (Dev24GType04) Utils.getDevCloneFromGlobalDevList(
				dev.getId());
		if (!dev1.isOnline()) {
			dev1.reset();
		}
		// Controls are enabled only when the device is online and has at least one power entry.
		if (dev1.isOnline()
				&& dev1.getPower() != null && dev1.getPower().length >= 1) {
			imageViewDevT04SettingMinus.setEnabled(true);
			imageViewDevT04SettingPlus.setEnabled(true);
			seekBarDevT04SettingLight.setEnabled(true);
		} else {
			imageViewDevT04SettingMinus.setEnabled(false);
			imageViewDevT04SettingPlus.setEnabled(false);
			seekBarDevT04SettingLight.setEnabled(false);
		}
		// The bar and readout are left alone while dragging and after a release, until
		// ResetFlagTask runs.
		if(!isWhiteTrackingTouch && whichProgBar != 2){
			Lol.e(TAG, "isWhiteTrackingTouch.setProgress:"+whichProgBar);
			seekBarDevT04SettingLight.setProgress(dev1.getLight());
			showLedNums(dev1.getLight());
		}
		// The power icon shows "on" only when there is exactly one power entry and it is on.
		if (dev1.getPower() != null && dev1.getPower().length == 1) {
			if (dev1.getPower()[0].isOn()) {
				imageViewDevT04SettingPowerBtn.setImageResource(R.drawable.ic_blue_power_on);
			} else {
				imageViewDevT04SettingPowerBtn.setImageResource(R.drawable.ic_blue_power_off);
			}
		} else {
			imageViewDevT04SettingPowerBtn.setImageResource(R.drawable.ic_blue_power_off);
		}
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		if (cmdCode == 0x07) {
			Lol.i(TAG, "Activity 收到 AppCmd07");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0x09) {
			Lol.i(TAG, "Activity 收到AppCmd09");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0x11) {
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				this.finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		if (cmdCode == 0x13) {
			Lol.i(TAG, "Activity 收到AppCmd13!");
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
			}
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0xff) {
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}

	/**
	 * Wraps the code and payload into a Message so the work runs in the handler instead of the
	 * observer callback.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;
	/**
	 * Created as a field of the activity, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT04Activity.this, devT04.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				devT04 = (Dev24GType04) dev;
				// Reposting UpdateUITask replaces any pending one. Restarting the 2000 ms reset on
				// every refresh keeps whichProgBar at 2 while refreshes keep arriving less than 2
				// s apart.
				updateUITask.setDev(devT04);
				handler.removeCallbacks(updateUITask);
				handler.post(updateUITask);
				handler.removeCallbacks(resetFlagTask);
				handler.postDelayed(resetFlagTask, 2000);
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(DevSettingT04Activity.this.mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Lets updateUI move the seek bar again after a drag.
	 */
	class ResetFlagTask implements Runnable{
		@Override
		public void run() {
			whichProgBar = -1;
			Lol.e(TAG, "ResetFlagTask.whichProgBar:"+whichProgBar);
		}
	} 
	/**
	 * Holds the device for the next run. updateUI reloads it by id, so only the id matters.
	 */
	class UpdateUITask implements Runnable{
		Dev24GType04 dev;
		public void setDev(Dev24GType04 device){
			dev = device;
		}
		@Override
		public void run() {
			updateUI(dev);
		}
	}
		
	/**
	 * Sends the latest clone set by the seek bar listener once the debounce delay expires.
	 */
	class SendCmdTask implements Runnable{
		Dev24GType04 dev;
		public void setDev(Dev24GType04 device){
			dev = device;
		}
		@Override
		public void run() {
			sendCtrlCmd(dev);
		}
		
	}
	/**
	 * Overload taking the base type. It runs the same online checks but sends without testing for
	 * a power entry.
	 */
	void sendCtrlCmd(Devices dev) {
		if (dev.getPid() != null && dev.getPid().trim().length() >= 1) {
			Devices pDev = dev.getParent();
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		} else {
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
				
		if (dev.isLanReachable()) {
			new DevCmdNo09().send(dev);
		} else {
			new AppCmd08().send(dev);
		}
	}
}
