/*
 * Lets the user edit one device's settings: brightness, frequency, colour, mode and power. Each
 * control clones the held device, changes the clone, forces its power channels on (except the
 * power button), and sends it through sendCtrlCmd, either at once or after a short delay. Commands
 * from the app observer become handler messages. A refresh message reloads the device from the
 * global list and repaints it through updateUITask. The tracking flags and whichProgBar stop a
 * repaint from moving a seek bar the user is dragging or has just released. The observer is
 * registered only between onResume and onPause.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType06;
import com.soltera.json.objects.Dev24GType0F;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;
import com.soltera.view.ColorPickerListener;
import com.soltera.view.ColorPickerView;

public class DevSettingT0FActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = getClass().getName();
	private Context mContext;
	private ObserverAppCmd observerAppCmd;

	private ImageView ivSettingRgbPowerBtn;
	private SeekBar sbSettingRgbLightProg;
	private SeekBar sbSettingFreqProg;

	private ColorPickerView mColorPickerView = null;
	
	private Dev24GType0F dev24G = null;
	/**
	 * Values for Message.what, handled in the handler's switch.
	 */
	private final int TASK_REFRESH_LIST = 1,
			TASK_SHOW_MSG = 2;
	private boolean isRgbTrackingTouch = false;
	private boolean isFreqTrackingTouch = false;
	/**
	 * Set to 0 when the brightness bar is released and to 1 when the frequency bar is released.
	 * ResetFlagTask puts it back to -1 two seconds after a refresh. Until then, updateUI leaves
	 * the matching bar where the user put it.
	 */
	private int whichProgBar = -1;

	/**
	 * Delay in milliseconds before a seek bar value is sent. Each progress change cancels the
	 * pending send and posts it again, so a fast drag sends only its final value.
	 */
	private int taskInterval = 150;
	/**
	 * Starting colour passed to ColorPickerView.
	 */
	private int mInitialColor = 0xBFFF;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dev_setting_type0f);
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		// The caller must put a "devId" string extra. Without any extras, getExtras() returns
		// null.
		String devId = getIntent().getExtras().getString("devId");
		dev24G = (Dev24GType0F) Utils.getDevCloneFromGlobalDevList(devId);
		// A null device closes the screen before any view is wired. The handlers below rely on
		// dev24G being set.
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			set_view();
			updateUI(dev24G);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Matches the request code used by the delete button. An OK result from the delete screen
		// closes this screen too.
		case 5250001: // 删除设备页面返回

			if (resultCode == RESULT_OK) {
				Lol.i(TAG, "RESULT_OK");

				finish();
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receives app commands only while in the foreground. onPause removes the observer again.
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

	private void set_view() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());

		Button btnSettingBack = (Button) findViewById(R.id.btnSettingBack);
		Button btnSettingDel = (Button) findViewById(R.id.btnSettingDel);


		LinearLayout llColorPicker = (LinearLayout) findViewById(R.id.llColorPicker);
		sbSettingRgbLightProg = (SeekBar) findViewById(R.id.sbSettingRgbLightProg);
		sbSettingFreqProg = (SeekBar) findViewById(R.id.sbSettingFreqProg);

		ivSettingRgbPowerBtn = (ImageView) findViewById(R.id.ivSettingRgbPowerBtn);
		ImageView ivSettingRgbModeBtn = (ImageView) findViewById(R.id.ivSettingRgbModeBtn);
		ImageView ivSettingRgbInfoBtn = (ImageView) findViewById(R.id.ivSettingRgbInfoBtn);
		ImageView ivSettingRgbTimerBtn = (ImageView) findViewById(R.id.ivSettingRgbTimerBtn);

		// Brightness runs from 0 to 15.
		sbSettingRgbLightProg.setMax(15);
		sbSettingRgbLightProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (dev24G != null && fromUser) {

					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					// A user position of 0 is sent as 1, so the lowest brightness sent is 1.
					// Positions 1 to 15 pass through unchanged.
					clone.setBrightness2( (fromUser && progress < 1) ? 1 : progress );
					settingPower(clone);
					// Cancels any queued repaint so it cannot reset the bar mid-drag. Then it
					// replaces the pending send with this clone.
					handler.removeCallbacks(updateUITask);
					sendCmdTask.setDev(clone);
					handler.removeCallbacks(sendCmdTask);
					handler.postDelayed(sendCmdTask, taskInterval);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isRgbTrackingTouch = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isRgbTrackingTouch = false;
				// Marks the brightness bar as just released, so the next refreshes keep its
				// position until ResetFlagTask clears the mark.
				whichProgBar = 0;
			}
		});

		ColorPickerListener.OnColorChangedListener colorListener = new ColorPickerListener.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {

				if (dev24G != null) {
					Dev24GType06 clone = (Dev24GType06) dev24G.clone();

					clone.setR(Color.red(color));
					clone.setG(Color.green(color));
					clone.setB(Color.blue(color));

					settingPower(clone);
					sendCtrlCmd(clone);
				}
			}
		};
		// Colour changes are sent at once on every callback, with no delay.
		mColorPickerView = new ColorPickerView(mContext, colorListener, mInitialColor);
		llColorPicker.addView(mColorPickerView);
		

		
		sbSettingFreqProg.setMax(15);
		sbSettingFreqProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (dev24G != null && fromUser) {

					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					clone.setFreq(progress);

					settingPower(clone);

					 handler.removeCallbacks(updateUITask);
					 sendCmdTask.setDev(clone);
					 handler.removeCallbacks(sendCmdTask);
					 handler.postDelayed(sendCmdTask, taskInterval);

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isFreqTrackingTouch = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isFreqTrackingTouch = false;
				whichProgBar = 1;
			}
		});


		
		
		
		ivSettingRgbModeBtn.setOnClickListener(new  View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (dev24G != null  ) {
					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					// Steps through modes 0 to 15 and wraps, so mode 15 becomes 0.
					clone.setMode((clone.getMode()+1)%16); 
					settingPower(clone);
					sendCtrlCmd(clone);
				} 
			}});



		View.OnClickListener infoLstnr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				it.putExtras(mBundle);
				it.setClass(mContext,
						dev24G.getInfoClass());
				startActivity(it);
			}
		};
		ivSettingRgbInfoBtn.setOnClickListener(infoLstnr);

		View.OnClickListener timerLstnr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				it.putExtras(mBundle);
				it.setClass(mContext, ScheduleTaskListActivity.class); // 设置任务
				startActivity(it);
			}
		};
		ivSettingRgbTimerBtn.setOnClickListener(timerLstnr);

		ivSettingRgbPowerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without power channels there is nothing to toggle, so only a toast is shown.
				if (dev24G.getPower() == null
						|| dev24G.getPower().length < 1) {
					Utils.showToast(mContext,
							R.string.devices_tips_state_unavailable);
					return;
				}

				Dev24GType06 clone = (Dev24GType06) dev24G.clone();
				// Flips each channel on its own, so mixed states stay mixed, only inverted.
				// settingPower is not called here; otherwise the button could never turn the
				// device off.
				for (int i = 0; i < clone.getPower().length; i++) {
					Power p = clone.getPower()[i];

					if (p.isOn()) {
						p.setOn(false);
					} else {
						p.setOn(true);
					}

				}

				sendCtrlCmd(clone);
			}
		});

		btnSettingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSettingDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, DevSettingDelDevActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				i.putExtras(mBundle);
				startActivityForResult(i, 5250001);
			}
		});
 
	}



	/**
	 * Sets every power channel on, so any brightness, frequency, colour or mode change also
	 * switches the device on. Expects a non-null power array.
	 */
	private void settingPower(Devices dev) {
		for (int i = 0; i < dev.getPower().length; i++) {
			dev.getPower()[i].setOn(true); // 强制为开启
		}
	}

	/**
	 * Clears whichProgBar so refreshes update both seek bars again.
	 */
	class ResetFlagTask implements Runnable {
		@Override
		public void run() {
			whichProgBar = -1; 
			Lol.e(TAG, "ResetFlagTask.whichProgBar:" + whichProgBar);
		}
	};

	/**
	 * Kept as one instance so that removeCallbacks can cancel a queued repaint before a new one is
	 * posted.
	 */
	class UpdateUITask implements Runnable {
		Dev24GType06 dev;

		public void setDev(Dev24GType06 dev) {
			this.dev = dev;
		}

		@Override
		public void run() {
			updateUI(dev);
		}
	};

	/**
	 * Holds the latest clone to send. setDev before each repost means only the newest value goes
	 * out.
	 */
	class SendCmdTask implements Runnable {
		Dev24GType06 dev;

		public void setDev(Dev24GType06 dev) {
			this.dev = dev;
		}

		@Override
		public void run() {
			sendCtrlCmd(dev);
		}
	};

	private ResetFlagTask resetFlagTask = new ResetFlagTask();
	private UpdateUITask updateUITask = new UpdateUITask();
	private SendCmdTask sendCmdTask = new SendCmdTask();
	
	/**
	 * Redraws the screen from dev. Callers are onCreate and updateUITask.
	 */
	private void updateUI(Dev24GType06 dev) {
		if (dev != null) {
			// 如果设备不在线，重置设备状态
			if (!dev.isOnline()) {
				// An offline device is reset before drawing, so its reset state is what is shown.
				dev.reset();
			}

			// With no power channels, the colour and the seek bars are left unchanged too.
			if (dev.getPower() == null || dev.getPower().length < 1) {
				return;
			}

			// Each pass overwrites the icon, so the last channel decides which icon is shown.
			for (int i = 0; i < dev.getPower().length; i++) {
				Power p = dev.getPower()[i];
				if (p.isOn()) { // 开
					ivSettingRgbPowerBtn.setImageResource(R.drawable.ic_blue_power_on);
				} else { // 关
					ivSettingRgbPowerBtn.setImageResource(R.drawable.ic_blue_power_off);
				}
			}

			int color = Color.rgb(dev.getR(), dev.getG(), dev.getB());
			mColorPickerView.setCenterPaintColor( color);
			
			// The bar is left alone while it is being dragged, or after it was the one last
			// released. Once whichProgBar returns to -1, both bars follow the device again.
			if (isRgbTrackingTouch == false && whichProgBar  != 0) {
				Lol.e(TAG, "isRgbTrackingTouch.setProgress:" + whichProgBar);
				sbSettingRgbLightProg.setProgress(	dev.getBrightness2());
			}

			if (isFreqTrackingTouch == false && whichProgBar  != 1) {
				Lol.e(TAG, "isFreqTrackingTouch.setProgress:" + whichProgBar);
				sbSettingFreqProg.setProgress(	dev.getFreq() );
			}
 
		}
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {

		// UI work here goes through handler messages, except finish() on a successful delete.
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到 AppCmd" + Integer.toHexString(cmdCode));

		// Codes 0x07 and 0x09 both trigger a reload of the device.
		if (cmdCode == 0x07) {
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 0x09) {
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 0x11) {
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) { // 删除后回
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				// The toast is queued before finish(), so it is still shown through the
				// application context path of Utils.showToast.
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}

		if (cmdCode == 0x13) {
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
			}

			// 重新刷新一次
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		if (cmdCode == 0xFF) {
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			// The error code is turned into a string resource by CvMapping.
			int code = appCmdFF.getAppCmdJsonFF().getCode(); // 获得错误号
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}

	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so these
	 * messages run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:   
				// A null result means the device is no longer in the list; the screen has already
				// closed.
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT0FActivity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				dev24G = (Dev24GType0F) dev;
				updateUITask.setDev(dev24G);
				// 加入任务队列
				handler.removeCallbacks(updateUITask);
				handler.post(updateUITask);

				handler.removeCallbacks(resetFlagTask);
				// Each refresh restarts the two-second timer. The release mark therefore lasts
				// until two seconds after the last refresh.
				handler.postDelayed(resetFlagTask, 2 * 1000);

				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Before sending, checks that the device can be reached. A device without a parent id must
	 * itself be online. A child device needs a parent that exists and is online. For example, a
	 * child whose parent is offline only shows the offline toast. A reachable device gets the
	 * command directly over the LAN (DevCmdNo09); otherwise it goes through AppCmd08.
	 */
	void sendCtrlCmd(Devices dev) { 
		if (dev.getPid() == null || dev.getPid().trim().length() < 1) {
			// dev 本身是一个父设备, dev.getPid() 表父ID
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}

		} else { // 查找父设备， 判断是否在线
			Devices pDev = dev.getParent();
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}

		if (dev.isLanReachable()) { // 判断自己能否直接连到设备
			new DevCmdNo09().send(dev);
		} else {
			new AppCmd08().send(dev);
		}

	}


}
