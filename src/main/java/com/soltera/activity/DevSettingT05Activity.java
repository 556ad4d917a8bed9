/*
 * Shows an on-screen air-conditioner remote for one device and keeps it in step with the device's
 * state. Touches on the image buttons become key-down and key-up ioctls into the native Device
 * layer, which reports back a display bitmap and raw state bytes. A 100 ms Timer polls the native
 * layer and posts message 2 so the segment views are redrawn from the bitmap on the main thread.
 * Native state callbacks arrive through update() as message 20; they are repacked into the device
 * attribute layout and sent with DevCmdNo09 when the device is LAN-reachable, otherwise with
 * AppCmd08. A self-reposting Runnable asks for status with AppCmd06 while the device is not
 * LAN-reachable, and app protocol replies handled in handleAppCmd refresh the screen or show
 * toasts, so Device's static fields m_device, m_keyval and m_arc_group must be set before any key
 * is sent.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.remote.Device;
import com.ds.remote.LedNumber;
import com.ds.remote.Public;
import com.ds.remote.tagSerialPortRx;
import com.ds.remote.type_remote_ctl;
import com.ds.remote.type_updatatime;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.JniWatched;
import com.soltera.business.JniWatcher;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd06;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.ByteUtils;
import com.soltera.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * T05 空调
 */
public class DevSettingT05Activity extends Activity implements JniWatcher, ObserverAppCmd.OnAppCmdRecieved {

	private final String TAG = "DevSettingT05Activity";
	/**
	 * Handler message codes for app-command work; they sit apart from the literal codes 2, 5, 8,
	 * 9, 10 and 20 that handleMessage also switches on.
	 */
	private static final int TASK_REFRESH_LIST = 61;
	private static final int TASK_SHOW_MSG = 62;
	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	private View.OnTouchListener touch;
	/**
	 * Index i of btn is also the button's tag, and the touch listener copies it into
	 * Device.m_keyval, so the array position is the key value sent to native code.
	 */
	private ImageButton btn[];
	private int button_count;
	/**
	 * n holds ten LedNumber objects whose a to g views are filled from the num1..num10 layout ids;
	 * s and t hold icon views, and all three are toggled from bits of the native display bitmap.
	 */
	private LedNumber n[];
	private ImageView s[];
	private ImageView t[];
	/**
	 * Debounce state: an ACTION_DOWN is acted on only if at least interval_send ms passed since
	 * the last accepted press, e.g. presses at 1000 and 1300 ms give one send, and a third at 1500
	 * ms is accepted.
	 */
	private long last_press_time;
	private int interval_send = 500;//两次按键发送之间的间隔
	private TextView tvRoomTemp;
	private LinearLayout llRoomTemp;
	private TextView tvTimeOn;
	private TextView tvTimeOff;
	/**
	 * Snapshot from composeRealAttr taken just before opening the group search or schedule screen,
	 * so onActivityResult can put the device back to that state.
	 */
	private byte[] old_stats;
	private Dev24GType05 dev24G = null;
	/**
	 * While b_power_btn is true, touches are ignored and every native callback whose power flag
	 * differs from is_power_on (1 for power-on, 0 for power-off) presses key 0 again.
	 */
	private boolean b_power_btn = false;
	private int is_power_on = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, "DevSettingT05Activity.onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		// 保存未关闭的Activity
		App.addActivity(this);
		// 新建一个可观察AppCmd对象
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		//接收传递过来的devId参数
		String devId = getIntent().getExtras().getString("devId");
		// Works on a clone from the global list; a null result means the id was not found, and the
		// screen closes before any native setup or view inflation happens.
		dev24G = (Dev24GType05) Utils.getDevCloneFromGlobalDevList(devId);
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			touch = new TouchListenerProc();

			// Device type and key value are reset before HB_IOCTL_INIT so the native layer starts
			// for the ARC device with no pending key.
			Device.m_device = Device.DEVICE_TYPE.C_ARC_DEVICE.ordinal();
			Device.m_keyval = 0;

			// The device's group and the current hour and minute go to the native init call; the
			// same group is later sent with every key_down.
			Device.m_arc_group = dev24G.getGroup();
			type_updatatime ARC_updataTM = new type_updatatime();

			ARC_updataTM.arc_group = (short) Device.m_arc_group;
			ARC_updataTM.clk_hour = (byte) Public.get_current_hour();
			ARC_updataTM.clk_min = (byte) Public.get_current_minute();
			Lol.i(TAG, ".HB_IOCTL_INIT");

			Device.HBioctl(Device.OPERATION.HB_IOCTL_INIT.ordinal(), ARC_updataTM);

			// Polls the native layer every 100 ms from the first tick; the task is cancelled in
			// onDestroy.
			Timer timer_100ms = new Timer();

			timer_100ms.schedule(task_100ms, 0, 100);

			// set_view must run first, because setArcStatusByDev and updateUI read and change the
			// views it looks up.
			set_view(Device.DEVICE_TYPE.C_ARC_DEVICE);

			// Hands the stored state to native code first, then redraws from the bitmap that
			// processing produced.
			setArcStatusByDev(dev24G);
			updateUI(dev24G);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Lol.i(TAG, "onResume");
		// Registration here is paired with removal in onPause, so JNI callbacks and app commands
		// reach this screen only while it is in the foreground.
		JniWatched.addWatcher(DevSettingT05Activity.this);
		observerAppCmd.addToObservable();
		// Starts the periodic status request; the Runnable reposts itself with the same interval.
		handler.postDelayed(task, App.timeRefreshInterval);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, "onPause");
		JniWatched.removeWatcher(DevSettingT05Activity.this);
		observerAppCmd.delFromObservable();
		// Stops the status polling while the screen is hidden; onResume starts it again.
		handler.removeCallbacks(task);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 100 ms native polling so no more redraw messages are posted after the screen
		// is destroyed.
		task_100ms.cancel();
		App.removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Lol.i(TAG, "onActivityResult");
		// Changes below are made on a clone, so the dev24G field keeps its values; it is replaced
		// only when TASK_REFRESH_LIST fetches a fresh copy.
		Dev24GType05 t05 = (Dev24GType05) dev24G.clone();
		switch (requestCode) {
			// Delete screen: when it reports success this screen has no device left to show and
			// closes too.
			case 5250001:
				if (resultCode == Activity.RESULT_OK) {
					Lol.i(TAG, "RESULT_OK");
					finish();
				}
				break;
			// Group search screen: on OK the chosen group is applied and redrawn; on cancel the
			// snapshot in old_stats is restored and also resent, so the device returns to its
			// state from before the search.
			case 5250501:
				Lol.i(TAG, "requestCode：" + requestCode);
				Bundle mBundle = data.getExtras();
				if (resultCode == Activity.RESULT_OK) {
					int cur_group = mBundle.getInt("resGroup");
					t05.setGroup(cur_group);
					setArcStatusByDev(t05);
					updateUI(t05);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					t05.decomposeRealAttr(old_stats);
					setArcStatusByDev(t05);
					updateUI(t05);
					if (t05.isLanReachable()) {
						new DevCmdNo09().send(t05);
					} else {
						new AppCmd08().send(t05);
					}
				}
				break;
			// Schedule screen: the snapshot is restored locally and redrawn, without sending
			// anything to the device.
			case 5250502:
				Lol.i(TAG, "requestCode：" + requestCode);
				t05.decomposeRealAttr(old_stats);
				setArcStatusByDev(t05);
				updateUI(t05);
				break;
		}
	}

	/**
	 * Sets both the enum and its ordinal on Device, inflates the layout and wires every view that
	 * the rest of the class reads, so it must run before updateUI.
	 */
	public void set_view(Device.DEVICE_TYPE device_type) {
		Device.m_device_type = device_type;
		Device.m_device = device_type.ordinal();
		setContentView(R.layout.layout_dev_setting_type05);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());
		tvRoomTemp = (TextView) findViewById(R.id.tvRoomTemp);
		llRoomTemp = (LinearLayout) findViewById(R.id.llRoomTemp);
		tvTimeOn = (TextView) findViewById(R.id.tvTimeOn);
		tvTimeOff = (TextView) findViewById(R.id.tvTimeOff);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnDel = (Button) findViewById(R.id.btnDel);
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
				startActivityForResult(i, 5250001);
			}
		});
		// button_count is assigned inline as 20; tags 0 to 14 are sent as keys through key_down,
		// and 15 to 19 are handled by key_for_other.
		btn = new ImageButton[button_count = 20];

		btn[0] = (ImageButton) findViewById(R.id.button_timecl);
		btn[1] = (ImageButton) findViewById(R.id.button_tup);
		btn[2] = (ImageButton) findViewById(R.id.button_tdown);
		btn[3] = (ImageButton) findViewById(R.id.button_mode);
		btn[4] = (ImageButton) findViewById(R.id.button_fanlev);
		btn[5] = (ImageButton) findViewById(R.id.button_afandir);
		btn[6] = (ImageButton) findViewById(R.id.button_mfandir);
		btn[7] = (ImageButton) findViewById(R.id.button_timeon);
		btn[8] = (ImageButton) findViewById(R.id.button_timeoff);
		btn[9] = (ImageButton) findViewById(R.id.button_timecl);
		btn[10] = (ImageButton) findViewById(R.id.button_sleep);
		btn[11] = (ImageButton) findViewById(R.id.button_heat);
		btn[12] = (ImageButton) findViewById(R.id.button_strong);
		btn[13] = (ImageButton) findViewById(R.id.button_light);
		btn[14] = (ImageButton) findViewById(R.id.button_airclear);
		btn[15] = (ImageButton) findViewById(R.id.button_scan);
		btn[16] = (ImageButton) findViewById(R.id.button_timer);
		btn[17] = (ImageButton) findViewById(R.id.button_info);
		btn[18] = (ImageButton) findViewById(R.id.button_poweron);
		btn[19] = (ImageButton) findViewById(R.id.button_poweroff);

		// Array sizes match the highest ids used: s1..s27, t1..t12 and ten digit groups
		// num1..num10.
		s = new ImageView[27];
		t = new ImageView[12];
		n = new LedNumber[10];
		for (int i = 0; i < 10; i++)
			n[i] = new LedNumber();

		s[0] = (ImageView) findViewById(R.id.s1);
		s[1] = (ImageView) findViewById(R.id.s2);
		s[2] = (ImageView) findViewById(R.id.s3);
		s[3] = (ImageView) findViewById(R.id.s4);
		s[4] = (ImageView) findViewById(R.id.s5);
		s[5] = (ImageView) findViewById(R.id.s6);
		s[6] = (ImageView) findViewById(R.id.s7);
		s[7] = (ImageView) findViewById(R.id.s8);
		s[8] = (ImageView) findViewById(R.id.s9);
		s[9] = (ImageView) findViewById(R.id.s10);
		s[11] = (ImageView) findViewById(R.id.s12);
		s[12] = (ImageView) findViewById(R.id.s13);
		s[13] = (ImageView) findViewById(R.id.s14);
		s[14] = (ImageView) findViewById(R.id.s15);
		s[15] = (ImageView) findViewById(R.id.s16);
		s[16] = (ImageView) findViewById(R.id.s17);
		s[17] = (ImageView) findViewById(R.id.s18);
		s[18] = (ImageView) findViewById(R.id.s19);
		s[19] = (ImageView) findViewById(R.id.s20);
		s[20] = (ImageView) findViewById(R.id.s21);
		s[21] = (ImageView) findViewById(R.id.s22);
		s[22] = (ImageView) findViewById(R.id.s23);
		s[24] = (ImageView) findViewById(R.id.s25);
		s[25] = (ImageView) findViewById(R.id.s26);
		s[26] = (ImageView) findViewById(R.id.s27);

		t[0] = (ImageView) findViewById(R.id.t1);
		t[1] = (ImageView) findViewById(R.id.t2);
		t[2] = (ImageView) findViewById(R.id.t3);
		t[3] = (ImageView) findViewById(R.id.t4);
		t[4] = (ImageView) findViewById(R.id.t5);
		t[5] = (ImageView) findViewById(R.id.t6);
		t[6] = (ImageView) findViewById(R.id.t7);
		t[7] = (ImageView) findViewById(R.id.t8);
		t[8] = (ImageView) findViewById(R.id.t9);
		t[9] = (ImageView) findViewById(R.id.t10);
		t[10] = (ImageView) findViewById(R.id.t11);
		t[11] = (ImageView) findViewById(R.id.t12);

		n[0].a = (ImageView) findViewById(R.id.num1_a);
		n[0].b = (ImageView) findViewById(R.id.num1_b);
		n[0].c = (ImageView) findViewById(R.id.num1_c);
		n[0].d = (ImageView) findViewById(R.id.num1_d);
		n[0].e = (ImageView) findViewById(R.id.num1_e);
		n[0].f = (ImageView) findViewById(R.id.num1_f);
		n[0].g = (ImageView) findViewById(R.id.num1_g);
		n[1].a = (ImageView) findViewById(R.id.num2_a);
		n[1].b = (ImageView) findViewById(R.id.num2_b);
		n[1].c = (ImageView) findViewById(R.id.num2_c);
		n[1].d = (ImageView) findViewById(R.id.num2_d);
		n[1].e = (ImageView) findViewById(R.id.num2_e);
		n[1].f = (ImageView) findViewById(R.id.num2_f);
		n[1].g = (ImageView) findViewById(R.id.num2_g);
		n[2].a = (ImageView) findViewById(R.id.num3_a);
		n[2].b = (ImageView) findViewById(R.id.num3_b);
		n[2].c = (ImageView) findViewById(R.id.num3_c);
		n[2].d = (ImageView) findViewById(R.id.num3_d);
		n[2].e = (ImageView) findViewById(R.id.num3_e);
		n[2].f = (ImageView) findViewById(R.id.num3_e);
		n[2].g = (ImageView) findViewById(R.id.num3_g);
		n[3].a = (ImageView) findViewById(R.id.num4_a);
		n[3].b = (ImageView) findViewById(R.id.num4_b);
		n[3].c = (ImageView) findViewById(R.id.num4_c);
		n[3].d = (ImageView) findViewById(R.id.num4_d);
		n[3].e = (ImageView) findViewById(R.id.num4_e);
		n[3].f = (ImageView) findViewById(R.id.num4_f);
		n[3].g = (ImageView) findViewById(R.id.num4_g);
		n[4].a = (ImageView) findViewById(R.id.num5_a);
		n[4].b = (ImageView) findViewById(R.id.num5_b);
		n[4].c = (ImageView) findViewById(R.id.num5_c);
		n[4].d = (ImageView) findViewById(R.id.num5_d);
		n[4].e = (ImageView) findViewById(R.id.num5_e);
		n[4].f = (ImageView) findViewById(R.id.num5_f);
		n[4].g = (ImageView) findViewById(R.id.num5_g);
		n[5].a = (ImageView) findViewById(R.id.num6_a);
		n[5].b = (ImageView) findViewById(R.id.num6_b);
		n[5].c = (ImageView) findViewById(R.id.num6_c);
		n[5].d = (ImageView) findViewById(R.id.num6_d);
		n[5].e = (ImageView) findViewById(R.id.num6_e);
		n[5].f = (ImageView) findViewById(R.id.num6_f);
		n[5].g = (ImageView) findViewById(R.id.num6_g);
		n[6].a = (ImageView) findViewById(R.id.num7_a);
		n[6].b = (ImageView) findViewById(R.id.num7_b);
		n[6].c = (ImageView) findViewById(R.id.num7_c);
		n[6].d = (ImageView) findViewById(R.id.num7_d);
		n[6].e = (ImageView) findViewById(R.id.num7_e);
		n[6].f = (ImageView) findViewById(R.id.num7_e);
		n[6].g = (ImageView) findViewById(R.id.num7_g);
		n[7].a = (ImageView) findViewById(R.id.num8_a);
		n[7].b = (ImageView) findViewById(R.id.num8_b);
		n[7].c = (ImageView) findViewById(R.id.num8_c);
		n[7].d = (ImageView) findViewById(R.id.num8_d);
		n[7].e = (ImageView) findViewById(R.id.num8_e);
		n[7].f = (ImageView) findViewById(R.id.num8_f);
		n[7].g = (ImageView) findViewById(R.id.num8_g);
		n[8].a = (ImageView) findViewById(R.id.num9_a);
		n[8].b = (ImageView) findViewById(R.id.num9_b);
		n[8].c = (ImageView) findViewById(R.id.num9_c);
		n[8].d = (ImageView) findViewById(R.id.num9_d);
		n[8].e = (ImageView) findViewById(R.id.num9_e);
		n[8].f = (ImageView) findViewById(R.id.num9_f);
		n[8].g = (ImageView) findViewById(R.id.num9_g);
		n[9].a = (ImageView) findViewById(R.id.num10_a);
		n[9].b = (ImageView) findViewById(R.id.num10_b);
		n[9].c = (ImageView) findViewById(R.id.num10_c);
		n[9].d = (ImageView) findViewById(R.id.num10_d);
		n[9].e = (ImageView) findViewById(R.id.num10_e);
		n[9].f = (ImageView) findViewById(R.id.num10_f);
		n[9].g = (ImageView) findViewById(R.id.num10_g);

		// Each button shares one listener and carries its own index as tag, which the listener
		// reads on every touch event.
		for (int i = 0; i < button_count; i++) {
			btn[i].setOnTouchListener(touch);
			btn[i].setTag(new Integer(i));
		}

		// Learn mode off lets key_down actually send codes.
		Device.b_learn_mode = false;
	}

	/**
	 * Handles the five buttons with tags 15 to 19 that do not map to a plain remote key; the
	 * Intent always carries the devId extra.
	 */
	private void key_for_other(int tag) {
		Intent it = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("devId", dev24G.getId());
		it.putExtras(mBundle);
		switch (tag) {
			case 15://扫描
				// Snapshot taken before leaving, so onActivityResult can restore it on cancel.
				old_stats = dev24G.composeRealAttr();
				it.setClass(mContext, DevT05GroupSearchActivity.class);
				startActivityForResult(it, 5250501);
				break;
			case 16://定时
				old_stats = dev24G.composeRealAttr();
				it.setClass(mContext, ScheduleTaskListActivity.class);
				startActivityForResult(it, 5250502);
				break;
			case 17://信息
				it.setClass(mContext, dev24G.getInfoClass());
				startActivity(it);
				break;
			// Both power buttons send the same key 0; only is_power_on tells them apart. It is
			// assigned after key_down, yet before any callback is handled, because update() only
			// posts message 20 to the main-thread handler.
			case 18:
			case 19:
				b_power_btn = true;
				Device.m_keyval = 0;
				key_down();
				is_power_on = (tag == 18) ? 1 : 0;
				break;
		}
	}

	/**
	 * Builds the key-down request from Device's static fields. When the native call returns
	 * SEND_CODE it posts message 9, which makes s[5] visible; in learn mode nothing is sent.
	 */
	public void key_down() {
		Lol.i(TAG, "Entering key_down() ");
		if (!Device.b_learn_mode) {

			int cmd = Device.OPERATION.HB_IOCTL_KeyDn.ordinal();

			type_remote_ctl remote_ctl_c = new type_remote_ctl();
			remote_ctl_c.device = (byte) Device.m_device;
			remote_ctl_c.group = (short) Device.m_arc_group;
			remote_ctl_c.keyval = (byte) Device.m_keyval;
			int status = Device.HBioctl(cmd, remote_ctl_c);
			if (status == Device.SEND_CODE) {
				Message message = new Message();
				message.what = 9;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Key-up carries only the device field; group and key value are left unset.
	 */
	public void key_up() {
		Lol.i(TAG, "Entering key_up() ");
		type_remote_ctl remote_ctl_c = new type_remote_ctl();
		remote_ctl_c.device = (byte) Device.m_device;

		Device.HBioctl(Device.OPERATION.HB_IOCTL_KeyUp.ordinal(), remote_ctl_c);
	}

	/**
	 * Reads the native display bitmap and maps bits of bytes 0 to 15 one by one to views: a set
	 * bit makes the view VISIBLE, a clear bit INVISIBLE, and bits without a line leave their views
	 * unchanged.
	 */
	private void updata_arc_disp_cstring() {
		Lol.i(TAG, "Update_arc_disp_cstring=======");

		byte[] Ar_Disp_DATA = Device.HBioctlGetArDispData();

		// Bytes are signed, so the shift sign-extends, but & 0x01 keeps only the tested bit; e.g.
		// 0x80 is -128, and (-128 >> 7) & 1 is 1, so bit 7 still reads as set. For byte 0 equal to
		// 0x05, s[6] and n[7].e become visible and n[6].c invisible.
		byte b = Ar_Disp_DATA[0];

		s[6].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[6].c.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].e.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].d.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].e.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].d.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].e.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].d.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		b = Ar_Disp_DATA[1];
		n[2].c.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].e.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].d.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].e.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].d.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].e.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].d.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[17].setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[2];
		s[16].setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[14].setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[5].setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].a.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[4].setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[0].a.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[3];
		s[3].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[4];

		// One bit, bit 1 of byte 4, drives four segments of n[6] at once; bit 0 of byte 5 does the
		// same for n[2].
		s[9].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[6].a.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[6].g.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[6].d.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[6].e.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].g.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].c.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].g.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].c.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].g.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].c.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[5];

		n[2].a.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[2].g.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[2].d.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[2].e.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].g.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].c.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].g.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].c.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].g.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].c.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[5].setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[6];

		s[19].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[11].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[15].setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[1].setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].b.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[12].setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].f.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[0].b.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		b = Ar_Disp_DATA[7];

		n[0].f.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[2].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[8];

		s[8].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		n[6].b.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].f.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].b.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].f.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].b.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].f.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].b.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[9];

		n[2].b.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].f.setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].b.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].f.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].b.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].f.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].b.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[4].setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[10];

		s[18].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[10].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[6].setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[2].setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].c.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].g.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].e.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[0].c.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[11];

		n[0].g.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[1].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[12];

		s[7].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[20].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[21].setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		// tvTimeOn follows the same bit as s[21], and tvTimeOff below follows the same bit as
		// s[24].
		tvTimeOn.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[7].a.setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[22].setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[8].a.setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[9].a.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[13];

		s[24].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		tvTimeOff.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[25].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[3].a.setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[26].setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[4].a.setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[5].a.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[0].setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[14];

		t[8].setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[9].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[7].setVisibility((((b >> 2) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		t[3].setVisibility((((b >> 3) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[11].setVisibility((((b >> 4) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		s[13].setVisibility((((b >> 5) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[1].d.setVisibility((((b >> 6) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);
		n[0].d.setVisibility((((b >> 7) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		b = Ar_Disp_DATA[15];

		n[0].e.setVisibility((((b >> 0) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		s[0].setVisibility((((b >> 1) & 0x01) == 0) ? View.INVISIBLE : View.VISIBLE);

		/* 关机时隐藏前两位数字 */
		if (dev24G.getPower() != null && dev24G.getPower().length > 0) {
			// Runs after the bitmap pass, so it overrides those bits: with the first power entry
			// off, the first two digits and s[11] are set to GONE. The next redraw sets them back
			// to VISIBLE or INVISIBLE. It is skipped when getPower is null or empty.
			if (!dev24G.getPower()[0].isOn()) {
				for (int pw = 0; pw < 2; pw++) {
					n[pw].a.setVisibility(View.GONE);
					n[pw].b.setVisibility(View.GONE);
					n[pw].c.setVisibility(View.GONE);
					n[pw].d.setVisibility(View.GONE);
					n[pw].e.setVisibility(View.GONE);
					n[pw].f.setVisibility(View.GONE);
					n[pw].g.setVisibility(View.GONE);
				}

				s[11].setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Only logs; it is reached through handler message 8.
	 */
	private void onDataReceived(final byte[] buffer, int size) {
		Lol.i(TAG, "**************onDataReceived**********************");
	}

	/**
	 * 根据设备特征值设置控制器状态
	 */
	private void setArcStatusByDev(Dev24GType05 dev) {
		// A null device closes the screen, just as onCreate does.
		if (dev == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			// Builds a 19-byte frame: three fixed header bytes, a fixed last byte, and the
			// device's attribute bytes copied in from offset 3. Native code processes it as
			// received data with RemoteCMD 10.
			byte[] bs = new byte[19];
			bs[0] = (byte) 0x16;
			bs[1] = (byte) 0x8A;
			bs[2] = (byte) 0x0E;
			bs[18] = (byte) 8;

			ByteUtils.copyArray(dev.composeRealAttr(), 3, bs, 3, 14);
			// 将设备状态交给jni处理
			tagSerialPortRx RemoteRxData = new tagSerialPortRx();
			RemoteRxData.RemoteCMD = 10;// jni使用
			RemoteRxData.RxDone = 1;// jni使用
			RemoteRxData.RxBuf = bs;
			RemoteRxData.wRxLen = bs.length;

			RemoteRxData.wRxPos = 0;// jni使用

			// HB_IOCTL_RX_PRO makes native code take on the device state; updata_arc_disp_cstring
			// later reads the bitmap that results, which is why callers call this before updateUI.
			Device.HBioctl(Device.OPERATION.HB_IOCTL_RX_PRO.ordinal(), RemoteRxData);
		}

	}

	/**
	 * 刷新界面
	 */
	private void updateUI(Dev24GType05 dev) {
		// Redraws segments from native state; room temperature is shown only when the device is
		// online and the value is not 127.
		Lol.i(TAG, "updateUI!");
		updata_arc_disp_cstring();
		tvRoomTemp.setText(dev.getRoomtemp() + "");
		if (dev.getRoomtemp() != 127 && dev.isOnline()) {
			llRoomTemp.setVisibility(View.VISIBLE);
		} else {
			llRoomTemp.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void update(byte[] b) {
		Message msg = new Message();
		msg.what = 20;
		msg.obj = b;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the Timer's own thread, so it never touches views; it posts message 2 only when
	 * native code reports that the display changed.
	 */
	TimerTask task_100ms = new TimerTask() {
		@Override
		public void run() {
			int status = Device.HBioctl(Device.OPERATION.HB_IOCTL_TIMER100.ordinal(), null);

			if (status == Device.UPDATE_ARC_DISP) {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}

	};
	/**
	 * Requests status through the app protocol only when the device is not LAN-reachable, then
	 * reposts itself; the other paths reset the timer with removeCallbacks followed by
	 * postDelayed.
	 */
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			if (!dev24G.isLanReachable()) {
				new AppCmd06().send(dev24G.getId());
			}
			handler.postDelayed(task, App.timeRefreshInterval);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					updateUI(dev24G);
					break;
				// Sends a search command with key value 1 for the current device and group.
				case 5:
					int cmd = Device.OPERATION.HB_IOCTL_SEND_Search.ordinal();

					type_remote_ctl remote_ctl_c = new type_remote_ctl();
					remote_ctl_c.device = (byte) Device.m_device;
					remote_ctl_c.group = (short) Device.m_arc_group;
					remote_ctl_c.keyval = 1;
					Device.HBioctl(cmd, remote_ctl_c);
					break;
				case 8:
					onDataReceived((byte[]) msg.obj, msg.arg1);
					break;
				case 9:
					s[5].setVisibility(View.VISIBLE);
					break;
				case 10:
					s[5].setVisibility(View.INVISIBLE);
					break;
				// While a power button is pending and the masked power flag differs from the
				// target, key 0 is pressed again and nothing is forwarded. Once it matches, the
				// flag clears and the state is sent on.
				case 20: {
					// JNI回调数据
					byte[] b = (byte[]) msg.obj;
					Lol.i(TAG, "Data From JNI: " + ByteUtils.printHexString(b));
					if (b_power_btn) {
						if ((b[Device.ADR_SYSFLAG + 5] & Device.SYSFLAG_POWER) != is_power_on) {
							Device.m_keyval = 0;
							key_down();
							break;
						} else {
							b_power_btn = false;
						}
					}
					// Repacks the native state: the group goes at offset 1 as an unsigned short,
					// and bytes from offset 5 of the callback go into offset 3, so a clone can
					// decode them as device attributes.
					byte[] nb = new byte[Dev24GType05.protoLen];
					ByteUtils.putUShort(nb, dev24G.getGroup(), 1);
					ByteUtils.copyArray(b, 5, nb, 3, 14);
					Devices clone = dev24G.clone();
					clone.decomposeRealAttr(nb);
					if (clone.isLanReachable()) {
						new DevCmdNo09().send(clone);
					} else {
						new AppCmd08().send(clone);
					}
					// Restarts the polling interval, so the next AppCmd06 status request comes a
					// full interval after this send.
					handler.removeCallbacks(task);
					handler.postDelayed(task, App.timeRefreshInterval);
					break;
				}
				case TASK_REFRESH_LIST:
					// 刷新单个设备数据
					Devices dev = Utils.getDevCloneOrFinish(DevSettingT05Activity.this, dev24G.getId());
					if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
					// The fresh clone replaces the field, then is pushed to native code and
					// redrawn in that order.
					dev24G = (Dev24GType05) dev;
					setArcStatusByDev(dev24G);
					updateUI(dev24G);
					break;
				case TASK_SHOW_MSG:
					Utils.showToast(mContext, (String) msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared listener for all 20 buttons; it returns false, so each ImageButton still handles the
	 * event itself.
	 */
	class TouchListenerProc implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Set on every event, including UP and CANCEL, so the key_up check below uses the
			// touched button's index.
			Device.m_keyval = (Integer) v.getTag();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Lol.i(TAG, "**************ACTION_DOWN**********************");
					long ct = System.currentTimeMillis();
					/* 小于间隔时间不执行发送 */
					if (ct - last_press_time >= interval_send && !b_power_btn) {
						last_press_time = ct;
						if (Device.m_keyval < 15) {
							key_down();
						} else {
							key_for_other(Device.m_keyval);
						}
					}
					break;
				// No break here: ACTION_UP falls through on purpose, so release and cancel both
				// send key_up.
				case MotionEvent.ACTION_UP:
					Lol.i(TAG, "****************ACTION_UP**********************");
				case MotionEvent.ACTION_CANCEL:
					if (Device.m_keyval < 15)
						key_up();
					break;
			}
			return false;
		}
	}

	/**
	 * May be called off the main thread, so UI work goes through sendHandleMsg. Codes are decimal:
	 * 17, 19 and 255 are 0x11, 0x13 and 0xFF, matching the AppCmd11, AppCmd13 and AppCmdFF casts.
	 */
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到指令号：AppCmd" + Integer.toHexString(cmdCode));

		// 刷新设备状态
		if (Utils.isInIntArray(cmdCode, new int[]{ 5, 7, 9, 252 })) {
			// Commands 5, 7, 9 and 252 mean the device data may have changed, so the screen
			// refetches and redraws.
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}

		// 用户删除设备
		if (cmdCode == 17) {
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			// After a successful delete the screen closes; the toast message is queued first.
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				// 删除成功，关闭自身
				finish();
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		// 更新设备属性指令
		if (cmdCode == 19) {
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t5_tips_not_set_group));
			}
			// Refreshes after either outcome, since the stored group may or may not have changed.
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		// 错误码
		if (cmdCode == 255) {

			// The error code is mapped through CvMapping to a string resource shown as a toast.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));

		}
		// 重启发送定时线程
		handler.removeCallbacks(task);
		handler.postDelayed(task, App.timeRefreshInterval);
	}

	/**
	 * Wraps an object and a code in a Message and posts it to the given handler.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
}
