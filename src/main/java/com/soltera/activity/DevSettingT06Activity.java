/*
 * Lets the user control one device of type Dev24GType06. onCreate looks the device up by the
 * "devId" extra, then builds seek bars, a colour picker and buttons; each control edits a clone of
 * dev24G and hands it to sendCtrlCmd. App commands from the shared observable arrive in
 * handleAppCmd and become handler messages, and a refresh reloads dev24G and redraws it through
 * UpdateUITask. Seek bar sends are debounced by reposting one SendCmdTask. The tracking flags and
 * whichProgBar stop a redraw from moving a bar while it is dragged, or for two seconds after its
 * release.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType06;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;
import com.soltera.view.ColorPickerListener;
import com.soltera.view.ColorPickerView;

/**
 * Receives AppProtocal commands through handleAppCmd, but only between onResume and onPause, while
 * observerAppCmd is attached.
 */
public class DevSettingT06Activity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private String TAG = getClass().getName();
	private Context mContext;
	private ColorPickerView mColorPickerView = null;
	private int mInitialColor;
	private Dev24GType06 dev24G = null;
	private ObserverAppCmd observerAppCmd;

	/**
	 * Values for Message.what, read by handleMessage in the handler field.
	 */
	private final int TASK_REFRESH_LIST = 1;
	private final int TASK_SHOW_MSG = 2;
	private SeekBar sbSettingRgbLightProg;
	private SeekBar sbSettingFreqProg;
	private SeekBar sbSettingWhiteLightProg;
	private SeekBar sbSettingCCTProg;
	private ImageView ivSettingPowerBtn;
	private ImageView ivHighNum;
	private ImageView ivMidNum;
	private ImageView ivLowNum;

	/**
	 * Each flag is true from onStartTrackingTouch to onStopTrackingTouch of its bar. While it is
	 * true, updateUI does not call setProgress on that bar.
	 */
	private boolean isRgbTrackingTouch = false;
	private boolean isFreqTrackingTouch = false;
	private boolean isWhiteTrackingTouch = false;
	private boolean isCctTrackingTouch = false;
	// Seek bar last released by the user (0 rgb, 1 freq, 2 white, 3 cct);
	// updateUI leaves it alone until ResetFlagTask sets it back to -1
	private int whichProgBar = -1;

	/**
	 * Debounce delay in milliseconds between the last seek bar change and the command being sent.
	 */
	private int taskInterval = 150;
	/**
	 * There is one instance of each task, and the same object is always posted. So
	 * removeCallbacks(task) cancels the pending run before a repost, and at most one run of each
	 * task is queued.
	 */
	private ResetFlagTask resetFlagTask = new ResetFlagTask();
	private UpdateUITask updateUITask = new UpdateUITask();
	private SendCmdTask sendCmdTask = new SendCmdTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_dev_setting_type06);
		mContext = this;
		App.addActivity(this);
		// The observer is created here but only added to the observable in onResume.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		Bundle extras = getIntent().getExtras();
		String devId = extras.getString("devId");
		// A null result (no device with that id) makes the branch below show a toast and close the
		// screen before any view is set up.
		dev24G = (Dev24GType06) Utils.getDevCloneFromGlobalDevList(devId);

		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			// set_view must come first, because updateUI writes to the views and the colour picker
			// that it creates.
			set_view();
			updateUI(dev24G);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The same request code is passed to startActivityForResult for DevSettingDelDevActivity.
		// RESULT_OK from there also closes this screen.
		case 5250001:
			if (resultCode == RESULT_OK) {
				Lol.i(TAG,"RESULT_OK");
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
		// Paired with delFromObservable in onPause, so commands are not delivered to a paused
		// screen.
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
		// Matches App.addActivity in onCreate.
		App.removeActivity(this);
	}

	private void set_view() {
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());

		Button btnSettingBack = (Button) this.findViewById(R.id.btnSettingBack);
		Button btnSettingDel = (Button) this.findViewById(R.id.btnSettingDel);

		TextView tvRGB = (TextView) this.findViewById(R.id.tvRGB);
		TextView tvWhite = (TextView) this.findViewById(R.id.tvWhite);
		final LinearLayout llColorPicker = (LinearLayout) this
				.findViewById(R.id.llColorPicker);
		final RelativeLayout rlLightColor = (RelativeLayout) this
				.findViewById(R.id.rlLightColor);
		final LinearLayout llRGB = (LinearLayout) this.findViewById(R.id.llRGB);
		final LinearLayout llWhite = (LinearLayout) this
				.findViewById(R.id.llWhite);
		final LinearLayout llSettingMode = (LinearLayout) this
				.findViewById(R.id.llSettingMode);

		sbSettingRgbLightProg = (SeekBar) this
				.findViewById(R.id.sbSettingRgbLightProg);
		sbSettingFreqProg = (SeekBar) this.findViewById(R.id.sbSettingFreqProg);
		sbSettingWhiteLightProg = (SeekBar) this
				.findViewById(R.id.sbSettingWhiteLightProg);
		sbSettingCCTProg = (SeekBar) this.findViewById(R.id.sbSettingCCTProg);

		ivSettingPowerBtn = (ImageView) this
				.findViewById(R.id.ivSettingPowerBtn);
		ivHighNum = (ImageView) this.findViewById(R.id.ivHighNum);
		ivMidNum = (ImageView) this.findViewById(R.id.ivMidNum);
		ivLowNum = (ImageView) this.findViewById(R.id.ivLowNum);
		ImageView ivSettingModeBtn = (ImageView) this
				.findViewById(R.id.ivSettingModeBtn);
		ImageView ivSettingInfoBtn = (ImageView) this
				.findViewById(R.id.ivSettingInfoBtn);
		ImageView ivSettingTimerBtn = (ImageView) this
				.findViewById(R.id.ivSettingTimerBtn);

		// RGB brightness range is 0..15.
		sbSettingRgbLightProg.setMax(15);
		sbSettingRgbLightProg
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (dev24G != null) {
							if (fromUser) {
								Dev24GType06 clone = (Dev24GType06) dev24G
										.clone();
								// Brightness is never sent below 1. Dragging to 0 sends 1 while
								// the bar itself still shows 0. The fromUser test is always true
								// inside this branch.
								clone.setBrightness2((fromUser && progress < 1) ? 1
										: progress);
								// RGB and white light are exclusive, so white brightness and its
								// bar go to 0. setProgress from code reports fromUser false, so
								// the white listener does not send anything.
								clone.setBrightness1(0);
								sbSettingWhiteLightProg.setProgress(0);

								// Drops any queued redraw so a stale device state cannot jump the
								// bar back. Then it replaces the queued send: for changes at 0,
								// 100 and 200 ms, only the 200 ms value is sent, at 350 ms.
								handler.removeCallbacks(updateUITask);
								sendCmdTask.setDev(clone);
								handler.removeCallbacks(sendCmdTask);
								handler.postDelayed(sendCmdTask, taskInterval);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isRgbTrackingTouch = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						isRgbTrackingTouch = false;
						// Marks this bar as just released, so refreshes leave it alone until
						// ResetFlagTask clears the mark.
						whichProgBar = 0;
					}
				});

		// Colour changes are sent at once through sendCtrlCmd, not through the debounced
		// SendCmdTask.
		ColorPickerListener.OnColorChangedListener colorChangedListener = new ColorPickerListener.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				if (dev24G != null) {
					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					clone.setR(Color.red(color));
					clone.setG(Color.green(color));
					clone.setB(Color.blue(color));
					clone.setBrightness1(0);
					sbSettingWhiteLightProg.setProgress(0);
					// With RGB brightness 0, the new colour would go out with brightness 0, so
					// brightness is set to 7 on both the clone and the bar.
					if (clone.getBrightness2() <= 0) {
						clone.setBrightness2(7);
						sbSettingRgbLightProg.setProgress(7);
					}
					sendCtrlCmd(clone);
				}
			}
		};

		mInitialColor = 0x00BFFF;
		// The picker starts on mInitialColor; updateUI later sets its centre colour from the
		// device's r, g and b.
		mColorPickerView = new ColorPickerView(mContext, colorChangedListener,
				mInitialColor);

		llColorPicker.addView(mColorPickerView);

		// Frequency range 0..15. Changing it also switches to RGB: white is zeroed, and an RGB
		// brightness of 0 becomes 7.
		sbSettingFreqProg.setMax(15);
		sbSettingFreqProg
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (dev24G != null) {
							if (fromUser) {
								Dev24GType06 clone = (Dev24GType06) dev24G
										.clone();
								clone.setFreq(progress);
								clone.setBrightness1(0);
								sbSettingWhiteLightProg.setProgress(0);
								if (clone.getBrightness2() <= 0) {
									clone.setBrightness2(7);
									sbSettingRgbLightProg.setProgress(7);
								}

								handler.removeCallbacks(updateUITask);
								sendCmdTask.setDev(clone);
								handler.removeCallbacks(sendCmdTask);
								handler.postDelayed(sendCmdTask, taskInterval);
							}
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

		sbSettingWhiteLightProg.setMax(15);
		sbSettingWhiteLightProg
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (dev24G != null) {
							if (fromUser) {
								Dev24GType06 clone = (Dev24GType06) dev24G
										.clone();
								// White brightness has the same minimum of 1. The digits show the
								// value sent: progress 0 shows 0,0,1 and progress 12 shows 0,1,2.
								clone.setBrightness1((fromUser && progress < 1) ? 1
										: progress);
								showLedNums(
										(fromUser && progress < 1) ? 1
												: progress);
								// Switching to white zeroes RGB brightness and its bar, mirroring
								// the RGB listener.
								clone.setBrightness2(0);
								sbSettingRgbLightProg.setProgress(0);

								handler.removeCallbacks(updateUITask);
								sendCmdTask.setDev(clone);
								handler.removeCallbacks(sendCmdTask);
								handler.postDelayed(sendCmdTask, taskInterval);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isWhiteTrackingTouch = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						isWhiteTrackingTouch = false;
						whichProgBar = 2;
					}
				});

		// Colour temperature range 0..127. Changing it switches to white: RGB is zeroed, and a
		// white brightness of 0 becomes 7.
		sbSettingCCTProg.setMax(127);
		SeekBar.OnSeekBarChangeListener sbWhiteCctProgLstr = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (dev24G != null) {
					if (fromUser) {
						Dev24GType06 clone = (Dev24GType06) dev24G.clone();
						clone.setColortemp(progress);
						clone.setBrightness2(0);
						sbSettingRgbLightProg.setProgress(0);
						if (clone.getBrightness1() <= 0) {
							clone.setBrightness1(7);
							sbSettingWhiteLightProg.setProgress(7);
						}
						handler.removeCallbacks(updateUITask);
						sendCmdTask.setDev(clone);
						handler.removeCallbacks(sendCmdTask);
						handler.postDelayed(sendCmdTask, taskInterval);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isCctTrackingTouch = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isCctTrackingTouch = false;
				whichProgBar = 3;
			}
		};
		sbSettingCCTProg.setOnSeekBarChangeListener(sbWhiteCctProgLstr);

		ivSettingModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dev24G != null) {
					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					// Mode cycles through 0..15, so mode 15 wraps to 0.
					clone.setMode(((clone.getMode() + 1) % 16));
					sendCtrlCmd(clone);
				}
			}
		});

		ivSettingInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();

				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				it.putExtras(mBundle);
				// The info screen class comes from the device itself and receives the same "devId"
				// extra.
				it.setClass(mContext, dev24G.getInfoClass());

				startActivity(it);
			}
		});

		ivSettingTimerBtn.setOnClickListener(new View.OnClickListener() {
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

		ivSettingPowerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no power entries, the state is unknown and nothing is sent.
				if (dev24G.getPower() == null || dev24G.getPower().length < 1) {
					Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
				} else {
					Dev24GType06 clone = (Dev24GType06) dev24G.clone();
					clone.setSubtype(2);
					// Only the first power entry is toggled, and the flipped value is sent on the
					// clone.
					if (clone.getPower()[0].isOn()) {
						clone.getPower()[0].setOn(false);
					} else {
						clone.getPower()[0].setOn(true);
					}
					sendCtrlCmd(clone);
				}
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
				// The request code is checked in onActivityResult, so a confirmed delete closes
				// this screen as well.
				startActivityForResult(i, 5250001);
			}
		});

		tvRGB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching panels only changes what is visible; no command is sent until a
				// control inside the panel is used.
				llRGB.setVisibility(View.VISIBLE);
				llWhite.setVisibility(View.GONE);
				rlLightColor
						.setBackgroundResource(R.drawable.btn_t6_color_mode2);
				llSettingMode.setVisibility(View.VISIBLE);
			}
		});
		tvWhite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llRGB.setVisibility(View.GONE);
				llWhite.setVisibility(View.VISIBLE);
				rlLightColor
						.setBackgroundResource(R.drawable.btn_t6_color_mode1);
				llSettingMode.setVisibility(View.GONE);
			}
		});

		// The opening panel follows the device state: RGB when its brightness2 is above 0,
		// otherwise white.
		if (dev24G.getBrightness2() > 0) {
			llRGB.setVisibility(View.VISIBLE);
			llWhite.setVisibility(View.GONE);
			rlLightColor.setBackgroundResource(R.drawable.btn_t6_color_mode2);
			llSettingMode.setVisibility(View.VISIBLE);
		} else {
			llRGB.setVisibility(View.GONE);
			llWhite.setVisibility(View.VISIBLE);
			rlLightColor.setBackgroundResource(R.drawable.btn_t6_color_mode1);
			llSettingMode.setVisibility(View.GONE);
		}

	}

	/**
	 * Splits light into hundreds, tens and units and shows each as a digit image. For example, 15
	 * gives 0,1,5. light must be in 0..999 so that each digit indexes the ten images.
	 */
	private void showLedNums(int light) {
		int[] numberPic = { R.drawable.num0, R.drawable.num1, R.drawable.num2,
				R.drawable.num3, R.drawable.num4, R.drawable.num5,
				R.drawable.num6, R.drawable.num7, R.drawable.num8,
				R.drawable.num9 };

		int hNumber, mNumber, lNumber;
		hNumber = light / 100; // 百位数字
		mNumber = (light - hNumber * 100) / 10; // 十位数字
		lNumber = (light - hNumber * 100) % 10; // 个位数字

		ivHighNum.setImageResource(numberPic[hNumber]);
		ivMidNum.setImageResource(numberPic[mNumber]);
		ivLowNum.setImageResource(numberPic[lNumber]);
	}

	/**
	 * An offline device is reset before drawing. Nothing is drawn when the power array is null or
	 * empty. Each bar is set unless it is being dragged or is the one in whichProgBar: with
	 * whichProgBar 2, the rgb, freq and cct bars update, but the white bar and digits keep the
	 * user's value.
	 */
	private void updateUI(Dev24GType06 dev) {
		if (dev != null) {
			if (!dev.isOnline()) {
				dev.reset();
			}
			if (dev.getPower() != null && dev.getPower().length >= 1) {
				if (dev.getPower()[0].isOn()) {
					ivSettingPowerBtn.setImageResource(R.drawable.ic_blue_power_on);
				} else {
					ivSettingPowerBtn.setImageResource(R.drawable.ic_blue_power_off);
				}
				
				// Colour picker centre comes from the device's r, g and b.
				int color = Color.rgb(dev.getR(),dev.getG(),dev.getB());
				mColorPickerView.setCenterPaintColor(color);
				
				if (!isRgbTrackingTouch) {
					if (whichProgBar != 0) {
						Lol.e(TAG, "isRgbTrackingTouch.setProgress:" + whichProgBar);
						sbSettingRgbLightProg.setProgress(dev.getBrightness2());
					}
				}
	
				if (!isFreqTrackingTouch) {
					if (whichProgBar != 1) {
						Lol.e(TAG, "isFreqTrackingTouch.setProgress:" + whichProgBar);
						sbSettingFreqProg.setProgress(dev.getFreq());
					}
				}
				
				if (!isWhiteTrackingTouch) {
					if (whichProgBar != 2) {
						Lol.e(TAG, "isWhiteTrackingTouch.setProgress:" + whichProgBar);
						showLedNums(dev.getBrightness1());
						sbSettingWhiteLightProg.setProgress(dev.getBrightness1());
					}
				}
	
				if (!isCctTrackingTouch) {
					if (whichProgBar != 3) {
						Lol.e(TAG, "isCctTrackingTouch.setProgress:" + whichProgBar);
						sbSettingCCTProg.setProgress(dev.getColortemp());
					}
				}
			}
		}
	}

	@Override
	public void handleAppCmd(AppProtocal appCmd) {
		// Only queues messages for the handler; the UI work happens in handleMessage. Codes 0x07
		// and 0x09 trigger a refresh, 0x11 is a delete result, 0x13 is an update result followed
		// by a refresh, and 0xFF carries an error code.
		int cmdCode = appCmd.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到 AppCmd" + Integer.toHexString(cmdCode));
		if (cmdCode == 0x07) {
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");// 刷新列表
		}
		if (cmdCode == 0x09) {
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");// 刷新列表
		}
		if (cmdCode == 0x11) {
			AppCmd11 appCmd11 = (AppCmd11) appCmd;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_del_dev_success));
				// On a successful delete the screen closes right after queuing the toast.
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		if (cmdCode == 0x13) {
			AppCmd13 appCmd13 = (AppCmd13) appCmd;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG,
						getString(R.string.devices_t0_tips_update_dev_fail));
			}
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");// 刷新列表
		}

		if (cmdCode == 0xFF) {
			AppCmdFF appCmdFF = (AppCmdFF) appCmd;
			int resultCode = appCmdFF.getAppCmdJsonFF().getCode();
			// CvMapping turns the numeric result code into a string resource id for the toast.
			sendHandleMsg(handler, TASK_SHOW_MSG,
					getString(CvMapping.getResIdByIdx(resultCode)));
		}
	}

	/**
	 * Created while the activity is constructed, so messages and posted tasks run on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:
				// Reloads the device by the current id, so later clones in the listeners start
				// from the refreshed state.
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT06Activity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				dev24G = (Dev24GType06) dev;
				// The redraw goes through UpdateUITask so that a seek listener can cancel it with
				// removeCallbacks before it runs.
				updateUITask.setDev(dev24G);
				handler.removeCallbacks(updateUITask);
				handler.post(updateUITask);
				
				// Restarts the two-second window after which whichProgBar is cleared. Each refresh
				// pushes it back, so the released bar is left alone until two seconds pass with no
				// refresh.
				handler.removeCallbacks(resetFlagTask);
				handler.postDelayed(resetFlagTask, 2000);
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
	 * Wraps type and obj in a Message and queues it on the given handler.
	 */
	private void sendHandleMsg(Handler hl, int type, Object obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = type;
		hl.sendMessage(msg);
	}

	/**
	 * Ends the protection of the last released bar, so later refreshes set all four bars again.
	 */
	class ResetFlagTask implements Runnable {
		@Override
		public void run() {
			whichProgBar = -1;
			Lol.e(TAG, "ResetFlagTask.whichProgBar:" + whichProgBar);
		}
	}

	/**
	 * Holds the device for the next redraw. Setting a new device before reposting means only the
	 * latest refresh is drawn.
	 */
	class UpdateUITask implements Runnable {
		Dev24GType06 dev;

		public void setDev(Dev24GType06 dev) {
			this.dev = dev;
		}

		@Override
		public void run() {
			updateUI(this.dev);
		}
	}

	/**
	 * Holds the latest clone from a seek listener. Each setDev replaces it, and run sends
	 * whichever clone is set when the delay ends.
	 */
	class SendCmdTask implements Runnable {
		Dev24GType06 dev;

		public void setDev(Dev24GType06 dev) {
			this.dev = dev;
		}

		@Override
		public void run() {
			sendCtrlCmd(this.dev);
		}
	}

	/**
	 * A non-blank pid marks a device reached through a parent, so the parent must be online.
	 * Otherwise the device itself must be online. When the check fails, only a toast is shown. A
	 * LAN-reachable device gets DevCmdNo09 and any other gets AppCmd08.
	 */
	void sendCtrlCmd(Devices dev) {
		if (dev.getPid() != null && dev.getPid().trim().length() >= 1) {
			Devices pDev = dev.getParent();
			if (pDev == null || !pDev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
			if (dev.isLanReachable()) {
				new DevCmdNo09().send(dev);
			} else {
				new AppCmd08().send(dev);
			}
		} else {
			if (!dev.isOnline()) {
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
			if (dev.isLanReachable()) {
				new DevCmdNo09().send(dev);
			} else {
				new AppCmd08().send(dev);
			}
		}
	}
}
