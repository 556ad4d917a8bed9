/*
 * Mirrors one remote-controlled device on screen through a native control engine reached via
 * Device.HBioctl. onCreate looks up the device by id, initialises the engine with the device group
 * and the current clock, feeds it the device attributes, and starts a 100 ms timer; whenever a
 * tick reports a display change, the handler redraws the segment and icon views from the engine's
 * display buffer. Touches become engine key-down and key-up calls. Frames the engine returns
 * through update() are turned back into device attributes and sent over the LAN (DevCmdNo09) or as
 * an app command (AppCmd08). Server commands arrive in handleAppCmd and only post handler
 * messages, so all view work runs on the main thread. State is shared through Device's static
 * fields, dev24G and the power-retry pair b_power_btn/is_power_on.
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
import com.soltera.json.objects.Dev24GType0A;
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
 * Both callbacks, update() and handleAppCmd(), only post messages to handler, so they can be
 * called from any thread without touching views directly.
 */
public class DevSettingT0AActivity extends Activity implements JniWatcher, ObserverAppCmd.OnAppCmdRecieved {
	private static final String TAG = "DevSettingT0AActivity";
	/**
	 * Shares the handler's message-code space with the codes below, so every value must stay
	 * distinct.
	 */
	private static final int TASK_REFRESH_LIST = 61;
	private static final int TASK_SHOW_MSG = 62;

	// Handler message codes
	private static final int UPDUI = 2;
	/**
	 * Handled by sending HB_IOCTL_SEND_Search to the engine with key value 1.
	 */
	private static final int ONKEYDOWN = 5;
	private static final int ONDATAREC = 8;
	/**
	 * Posted by key_down when the engine answers SEND_CODE; it makes s[5] visible, and the hide
	 * code makes it invisible again.
	 */
	private static final int UPDATA_SEND_FLAG_SHOW_TASK = 9;
	private static final int UPDATA_SEND_FLAG_HIDE_TASK = 10;
	/**
	 * Carries a frame that the engine passed to update(); the handler converts it into device
	 * attributes and sends them.
	 */
	private static final int TASK_JNI_DATA = 20;

	// Request codes for started activities
	private static final int REQUEST_DEL_DEV = 5250001;
	/**
	 * The values are passed to startActivityForResult, and onActivityResult chooses its branch on
	 * them.
	 */
	private static final int REQUEST_SET_GROUP = 5250501;
	private static final int REQUEST_SET_TIME = 5250502;

	private Context mContext;
	private LinearLayout llRoomTemp;
	private TextView tvRoomTemp;
	private TextView tvTimeOn;
	private TextView tvTimeOff;

	/**
	 * Minimum gap in milliseconds between two accepted ACTION_DOWN events. With a press accepted
	 * at 10000, a press at 10300 is ignored (300 < 500) and a press at 10600 is accepted, because
	 * an ignored press does not update last_press_time.
	 */
	private int interval_send = 500;
	/**
	 * Starts at 0, so the first press is always far enough from it to pass the throttle.
	 */
	private long last_press_time;

	/**
	 * Attribute snapshot from composeRealAttr, taken just before the group-search or schedule
	 * screen opens; onActivityResult decomposes it back to restore the earlier state.
	 */
	private byte[] old_stats;

	/**
	 * Indexed by key value: each button's tag equals its index, and onTouch copies the tag into
	 * Device.m_keyval.
	 */
	private ImageButton[] btn;
	/**
	 * Icon views driven by single bits of the engine display buffer; t holds further bit-driven
	 * views and n holds ten digits of seven segment views a to g.
	 */
	private ImageView[] s;
	private ImageView[] t;
	private LedNumber[] n;

	private int button_count;
	/**
	 * Reassigned from the global device list on TASK_REFRESH_LIST; the onActivityResult and
	 * key_for_other edits work on its clone() instead of this object.
	 */
	private Dev24GType0A dev24G=null;
	/**
	 * While true, new presses are ignored and each engine frame resends key 0 until its power flag
	 * matches is_power_on; the handler clears it once they match.
	 */
	private boolean b_power_btn=false;
	/**
	 * Requested power state, 1 for the power-on button and 0 for power-off, compared in
	 * TASK_JNI_DATA against the masked SYSFLAG_POWER bits of the frame.
	 */
	private int is_power_on=0;
	
	private ObserverAppCmd observerAppCmd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, "DevSettingT0AActivity.onCreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		App.addActivity(this);
		observerAppCmd=new ObserverAppCmd(App.observableAppCmd,this);
		// The caller must supply a "devId" extra; an unknown id yields null and the screen closes
		// after a toast.
		Bundle b = getIntent().getExtras();
		String devId = b.getString("devId");
		dev24G=(Dev24GType0A) Utils.getDevCloneFromGlobalDevList(devId);
		if(dev24G==null){
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			// finish() does not end onCreate; the else branch is what keeps the engine setup from
			// running for a missing device.
			finish();
		}else{
			touch = new TouchListenerProc();
			// The engine reads this static state (device type, current key, group) on later calls,
			// so it must be set before HB_IOCTL_INIT.
			Device.m_device = Device.DEVICE_TYPE.C_ARC_DEVICE.ordinal();
			Device.m_keyval = 0;
			Device.m_arc_group = dev24G.getGroup();
			// The engine is seeded with the device group and the phone's current hour and minute,
			// narrowed to short and byte.
			type_updatatime ARC_updataTM = new type_updatatime();
			ARC_updataTM.arc_group = (short) Device.m_arc_group;
			ARC_updataTM.clk_hour = (byte) Public.get_current_hour();
			ARC_updataTM.clk_min = (byte) Public.get_current_minute();
			Lol.i(TAG, ".HB_IOCTL_INIT");
			Device.HBioctl(Device.OPERATION.HB_IOCTL_INIT.ordinal(), ARC_updataTM);
	
			// 定时器设置
			Timer timer_100ms = new Timer();
			// Ticks every 100 ms from a background Timer thread, starting at once; the task never
			// touches views and only posts UPDUI.
			timer_100ms.schedule(task_100ms, 0, 100);
			
			// Order matters: set_view binds the views updateUI writes to, and setArcStatusByDev
			// loads the attributes into the engine before updateUI reads its display buffer.
			set_view(Device.DEVICE_TYPE.C_ARC_DEVICE);
			setArcStatusByDev(dev24G);
	        updateUI(dev24G);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Lol.i(TAG, "onResume");
        // Listening and polling run only while the screen is visible; onPause undoes all three in
        // the same way.
        JniWatched.addWatcher(this);
        observerAppCmd.addToObservable();
        handler.postDelayed(task, App.timeRefreshInterval);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, "onPause");
        JniWatched.removeWatcher(this);
        observerAppCmd.delFromObservable();
        handler.removeCallbacks(task);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the engine ticks so no UPDUI messages are posted after the screen is gone.
		task_100ms.cancel();
		App.removeActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Lol.i(TAG, "onActivityResult");
		// All result branches that change state edit this clone, not dev24G; dev24G is replaced
		// later by a TASK_REFRESH_LIST refresh.
		Dev24GType0A t0a=(Dev24GType0A)dev24G.clone();
		
		switch (requestCode) {
			case REQUEST_DEL_DEV:
				// A confirmed delete on the delete screen also closes this screen, because the
				// device no longer exists.
				if(resultCode==RESULT_OK){
					Lol.i(TAG, "RESULT_OK");
					finish();
				}
				break;
			case REQUEST_SET_GROUP:
				Lol.i(TAG, "requestCode：5250501");
				// The extras are read before resultCode is checked; only the RESULT_OK branch uses
				// them.
				Bundle mBundle = data.getExtras(); 
				// The new group is applied locally and shown, but nothing is sent from this
				// branch.
				if(resultCode==RESULT_OK){
					int cur_group = mBundle.getInt("resGroup");
					t0a.setGroup(cur_group);
					setArcStatusByDev(t0a);
			        updateUI(t0a);
				}else if(resultCode==RESULT_CANCELED){
					t0a.decomposeRealAttr(old_stats);
					setArcStatusByDev(t0a);
			        updateUI(t0a);
					if (t0a.isLanReachable()) {
						new DevCmdNo09().send(t0a);
					} else {
						new AppCmd08().send(t0a);
					}
				}
				break;
			case REQUEST_SET_TIME:
				Lol.i(TAG, "requestCode：5250502");
				// Any result from the schedule screen restores the pre-open snapshot, without
				// sending it.
				t0a.decomposeRealAttr(old_stats);
				setArcStatusByDev(t0a);
		        updateUI(t0a);	
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the engine device type, inflates the layout and binds every view the display mapping
	 * uses; it must run before updateUI is called.
	 */
	public void set_view(Device.DEVICE_TYPE device_type) {
		Device.m_device_type = device_type;
    	Device.m_device = device_type.ordinal();		
		setContentView(R.layout.layout_dev_setting_type0a);
		TextView tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());
		tvRoomTemp=(TextView)this.findViewById(R.id.tvRoomTemp);
		llRoomTemp=(LinearLayout)this.findViewById(R.id.llRoomTemp);
		tvTimeOn=(TextView)this.findViewById(R.id.tvTimeOn);
		tvTimeOff=(TextView)this.findViewById(R.id.tvTimeOff);
		
        Button btnBack=(Button)this.findViewById(R.id.btnBack);
        Button btnDel=(Button)this.findViewById(R.id.btnDel);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // The delete screen receives the device id, and its result returns under REQUEST_DEL_DEV.
        btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent();
	            i.setClass(mContext, DevSettingDelDevActivity.class); 
	            Bundle mBundle = new Bundle();
	            mBundle.putString("devId", dev24G.getId());
	            i.putExtras(mBundle);
	            startActivityForResult(i, REQUEST_DEL_DEV);
			}
		});
        
		// 定义多少按钮
		button_count = 22;
		// 给按钮申请多少空间
		btn = new ImageButton[button_count];
		// 得到资源文件的ID
		btn[0] = (ImageButton) this.findViewById(R.id.button_timecl);
		btn[1] = (ImageButton) this.findViewById(R.id.button_tup);
		btn[2] = (ImageButton) this.findViewById(R.id.button_tdown);
		btn[3] = (ImageButton) this.findViewById(R.id.button_mode);
		btn[4] = (ImageButton) this.findViewById(R.id.button_fanlev);
		btn[5] = (ImageButton) this.findViewById(R.id.button_afandir);
		btn[6] = (ImageButton) this.findViewById(R.id.button_mfandir);
		btn[7] = (ImageButton) this.findViewById(R.id.button_timeon);
		btn[8] = (ImageButton) this.findViewById(R.id.button_timeoff);
		btn[9] = (ImageButton) this.findViewById(R.id.button_timecl);
		btn[10] = (ImageButton) this.findViewById(R.id.button_sleep);
		btn[11] = (ImageButton) this.findViewById(R.id.button_heat);
		btn[12] = (ImageButton) this.findViewById(R.id.button_strong);
		btn[13] = (ImageButton) this.findViewById(R.id.button_light);
		btn[14] = (ImageButton) this.findViewById(R.id.button_airclear);
		btn[15] = (ImageButton) this.findViewById(R.id.button_scan);
		btn[16] = (ImageButton) this.findViewById(R.id.button_timer);
		btn[17] = (ImageButton) this.findViewById(R.id.button_info);
		btn[18] = (ImageButton) this.findViewById(R.id.button_poweron);
		btn[19] = (ImageButton) this.findViewById(R.id.button_poweroff);
		btn[20] = (ImageButton) this.findViewById(R.id.button_resetelec);
		btn[21] = (ImageButton) this.findViewById(R.id.button_adjustelec);

		// s的状态为图标显示
		s = new ImageView[27];
		// t为灯光显示
		t = new ImageView[12];
		// n为数字显示
		n = new LedNumber[10];
		// The LedNumber holders must exist before their segment fields are assigned below.
		for (int i = 0; i < 10; i++)
			n[i] = new LedNumber();
		s[0] = (ImageView) this.findViewById(R.id.s1);
		s[1] = (ImageView) this.findViewById(R.id.s2);
		s[2] = (ImageView) this.findViewById(R.id.s3);
		s[3] = (ImageView) this.findViewById(R.id.s4);
		s[4] = (ImageView) this.findViewById(R.id.s5);
		s[5] = (ImageView) this.findViewById(R.id.s6);
		s[6] = (ImageView) this.findViewById(R.id.s7);
		s[7] = (ImageView) this.findViewById(R.id.s8);
		s[8] = (ImageView) this.findViewById(R.id.s9);
		s[9] = (ImageView) this.findViewById(R.id.s10);
		s[11] = (ImageView) this.findViewById(R.id.s12);
		s[12] = (ImageView) this.findViewById(R.id.s13);
		s[13] = (ImageView) this.findViewById(R.id.s14);
		s[14] = (ImageView) this.findViewById(R.id.s15);
		s[15] = (ImageView) this.findViewById(R.id.s16);
		s[16] = (ImageView) this.findViewById(R.id.s17);
		s[17] = (ImageView) this.findViewById(R.id.s18);
		s[18] = (ImageView) this.findViewById(R.id.s19);
		s[19] = (ImageView) this.findViewById(R.id.s20);
		s[20] = (ImageView) this.findViewById(R.id.s21);
		s[21] = (ImageView) this.findViewById(R.id.s22);
		s[22] = (ImageView) this.findViewById(R.id.s23);
		s[24] = (ImageView) this.findViewById(R.id.s25);
		s[25] = (ImageView) this.findViewById(R.id.s26);
		s[26] = (ImageView) this.findViewById(R.id.s27);

		t[0] = (ImageView) this.findViewById(R.id.t1);
		t[1] = (ImageView) this.findViewById(R.id.t2);
		t[2] = (ImageView) this.findViewById(R.id.t3);
		t[3] = (ImageView) this.findViewById(R.id.t4);
		t[4] = (ImageView) this.findViewById(R.id.t5);
		t[5] = (ImageView) this.findViewById(R.id.t6);
		t[6] = (ImageView) this.findViewById(R.id.t7);
		t[7] = (ImageView) this.findViewById(R.id.t8);
		t[8] = (ImageView) this.findViewById(R.id.t9);
		t[9] = (ImageView) this.findViewById(R.id.t10);
		t[10] = (ImageView) this.findViewById(R.id.t11);
		t[11] = (ImageView) this.findViewById(R.id.t12);
		// 绑定数字控件
		n[0].a = (ImageView) this.findViewById(R.id.num1_a);
		n[0].b = (ImageView) this.findViewById(R.id.num1_b);
		n[0].c = (ImageView) this.findViewById(R.id.num1_c);
		n[0].d = (ImageView) this.findViewById(R.id.num1_d);
		n[0].e = (ImageView) this.findViewById(R.id.num1_e);
		n[0].f = (ImageView) this.findViewById(R.id.num1_f);
		n[0].g = (ImageView) this.findViewById(R.id.num1_g);

		n[1].a = (ImageView) this.findViewById(R.id.num2_a);
		n[1].b = (ImageView) this.findViewById(R.id.num2_b);
		n[1].c = (ImageView) this.findViewById(R.id.num2_c);
		n[1].d = (ImageView) this.findViewById(R.id.num2_d);
		n[1].e = (ImageView) this.findViewById(R.id.num2_e);
		n[1].f = (ImageView) this.findViewById(R.id.num2_f);
		n[1].g = (ImageView) this.findViewById(R.id.num2_g);

		n[2].a = (ImageView) this.findViewById(R.id.num3_a);
		n[2].b = (ImageView) this.findViewById(R.id.num3_b);
		n[2].c = (ImageView) this.findViewById(R.id.num3_c);
		n[2].d = (ImageView) this.findViewById(R.id.num3_d);
		n[2].e = (ImageView) this.findViewById(R.id.num3_e);
		n[2].f = (ImageView) this.findViewById(R.id.num3_e);
		n[2].g = (ImageView) this.findViewById(R.id.num3_g);

		n[3].a = (ImageView) this.findViewById(R.id.num4_a);
		n[3].b = (ImageView) this.findViewById(R.id.num4_b);
		n[3].c = (ImageView) this.findViewById(R.id.num4_c);
		n[3].d = (ImageView) this.findViewById(R.id.num4_d);
		n[3].e = (ImageView) this.findViewById(R.id.num4_e);
		n[3].f = (ImageView) this.findViewById(R.id.num4_f);
		n[3].g = (ImageView) this.findViewById(R.id.num4_g);

		n[4].a = (ImageView) this.findViewById(R.id.num5_a);
		n[4].b = (ImageView) this.findViewById(R.id.num5_b);
		n[4].c = (ImageView) this.findViewById(R.id.num5_c);
		n[4].d = (ImageView) this.findViewById(R.id.num5_d);
		n[4].e = (ImageView) this.findViewById(R.id.num5_e);
		n[4].f = (ImageView) this.findViewById(R.id.num5_f);
		n[4].g = (ImageView) this.findViewById(R.id.num5_g);

		n[5].a = (ImageView) this.findViewById(R.id.num6_a);
		n[5].b = (ImageView) this.findViewById(R.id.num6_b);
		n[5].c = (ImageView) this.findViewById(R.id.num6_c);
		n[5].d = (ImageView) this.findViewById(R.id.num6_d);
		n[5].e = (ImageView) this.findViewById(R.id.num6_e);
		n[5].f = (ImageView) this.findViewById(R.id.num6_f);
		n[5].g = (ImageView) this.findViewById(R.id.num6_g);

		n[6].a = (ImageView) this.findViewById(R.id.num7_a);
		n[6].b = (ImageView) this.findViewById(R.id.num7_b);
		n[6].c = (ImageView) this.findViewById(R.id.num7_c);
		n[6].d = (ImageView) this.findViewById(R.id.num7_d);
		n[6].e = (ImageView) this.findViewById(R.id.num7_e);
		n[6].f = (ImageView) this.findViewById(R.id.num7_e);
		n[6].g = (ImageView) this.findViewById(R.id.num7_g);

		n[7].a = (ImageView) this.findViewById(R.id.num8_a);
		n[7].b = (ImageView) this.findViewById(R.id.num8_b);
		n[7].c = (ImageView) this.findViewById(R.id.num8_c);
		n[7].d = (ImageView) this.findViewById(R.id.num8_d);
		n[7].e = (ImageView) this.findViewById(R.id.num8_e);
		n[7].f = (ImageView) this.findViewById(R.id.num8_f);
		n[7].g = (ImageView) this.findViewById(R.id.num8_g);

		n[8].a = (ImageView) this.findViewById(R.id.num9_a);
		n[8].b = (ImageView) this.findViewById(R.id.num9_b);
		n[8].c = (ImageView) this.findViewById(R.id.num9_c);
		n[8].d = (ImageView) this.findViewById(R.id.num9_d);
		n[8].e = (ImageView) this.findViewById(R.id.num9_e);
		n[8].f = (ImageView) this.findViewById(R.id.num9_f);
		n[8].g = (ImageView) this.findViewById(R.id.num9_g);

		n[9].a = (ImageView) this.findViewById(R.id.num10_a);
		n[9].b = (ImageView) this.findViewById(R.id.num10_b);
		n[9].c = (ImageView) this.findViewById(R.id.num10_c);
		n[9].d = (ImageView) this.findViewById(R.id.num10_d);
		n[9].e = (ImageView) this.findViewById(R.id.num10_e);
		n[9].f = (ImageView) this.findViewById(R.id.num10_f);
		n[9].g = (ImageView) this.findViewById(R.id.num10_g);

		// 设置TAG
		for (int i = 0; i < button_count; i++) {
			btn[i].setOnTouchListener(touch);
			btn[i].setTag(Integer.valueOf(i));
		}
		// key_down only sends while learn mode is off, so this screen always starts in sending
		// mode.
		Device.b_learn_mode = false;
	}

	/**
	 * Handles keys 15 to 21, which do not go to the engine as key codes. The intent carries devId
	 * for every case, but only the cases that open a screen use it.
	 */
	private void key_for_other(int key) {
    	Intent it= new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("devId", dev24G.getId());
        it.putExtras(mBundle);
		switch (key) {
	        case 15: // button_scan
	        	// The snapshot lets onActivityResult roll back whatever the search screen changes.
	        	old_stats=dev24G.composeRealAttr();
	        	it.setClass(mContext, DevT05GroupSearchActivity.class); 
	        	startActivityForResult(it,REQUEST_SET_GROUP);
	            break;
	        case 16: // button_timer
	        	old_stats=dev24G.composeRealAttr();
	        	it.setClass(mContext, ScheduleTaskListActivity.class); 
	        	startActivityForResult(it,REQUEST_SET_TIME);
	            break;
	        case 17: // button_info
	        	it.setClass(mContext, dev24G.getInfoClass()); 
		        startActivity(it);
	            break;    		
	        case 18: // button_poweron
			case 19: // button_poweroff
				// Power keys send engine key 0 once now; TASK_JNI_DATA keeps resending it until
				// the reported state matches. is_power_on is set after key_down, but the reply is
				// handled by a later handler message on this same main thread, so it is already
				// set when compared.
				b_power_btn=true;
				Device.m_keyval=0;
				key_down();
				if(key==18){
					is_power_on=1;
				}else{
					is_power_on=0;
				}
				break;
			case 20: // button_resetelec
				// Sets roomtemp to 100 on a clone and sends only that clone; dev24G keeps its old
				// value until the next refresh.
				Dev24GType0A clone = (Dev24GType0A)dev24G.clone();
				clone.setRoomtemp(100);
				if (clone.isLanReachable()) {
					new DevCmdNo09().send(clone);
				} else {
					new AppCmd08().send(clone);
				}
				break;
			case 21: // button_adjustelec
	        	it.setClass(mContext, DevT0AShowExtrasActivity.class); 
		        startActivity(it);
	        	break;
	    }
	}

	/**
	 * Builds the key event from Device's static device, group and key value; if the engine answers
	 * SEND_CODE, the send icon is shown through the handler.
	 */
	public void key_down() {
		Lol.i(TAG, "Entering key_down() ");
		if (!Device.b_learn_mode) {
			type_remote_ctl remote_ctl = new type_remote_ctl();
			remote_ctl.device = (byte) Device.m_device;
			remote_ctl.group = (short) Device.m_arc_group;
			remote_ctl.keyval = (byte) Device.m_keyval;
			int sts = Device.HBioctl(Device.OPERATION.HB_IOCTL_KeyDn.ordinal(), remote_ctl);
			if (sts == Device.SEND_CODE){
        		Message msg = new Message();
        		msg.what = UPDATA_SEND_FLAG_SHOW_TASK;
        		handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only the device type is filled in; group and key value keep the defaults of a new
	 * type_remote_ctl.
	 */
	public void key_up() {
		Lol.i(TAG, "Entering key_up() ");
		type_remote_ctl remote_ctl = new type_remote_ctl();
		remote_ctl.device = (byte) Device.m_device;
		Device.HBioctl(Device.OPERATION.HB_IOCTL_KeyUp.ordinal(), remote_ctl);
	}

	// Maps the bits of the native display buffer onto the segment and icon views
	private void updata_arc_disp_cstring() {
		Lol.i(TAG, "Update_arc_disp_cstring=======");
		int i;
		// Each byte of the 16-byte buffer is widened to a sign-extended int, and each tested bit
		// maps to one view: 1 means VISIBLE, 0 means INVISIBLE. For byte 0 = 0x80, i is -128;
		// (i>>7)&1 is 1, so n[9].d shows, and (i>>0)&1 is 0, so s[6] hides.
		byte[] Ar_Disp_DATA = Device.HBioctlGetArDispData();
		i = Ar_Disp_DATA[0];
		s[6].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[6].c.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].e.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].d.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].e.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].d.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].e.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].d.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[1];

		n[2].c.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].e.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].d.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].e.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].d.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].e.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].d.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[17].setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[2];
		s[16].setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[14].setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[5].setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].a.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[4].setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[0].a.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[3];
		s[3].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[4];
		s[9].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		// One bit switches four segments of digit n[6] together.
		n[6].a.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[6].g.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[6].d.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[6].e.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		n[7].g.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].c.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].g.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].c.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].g.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].c.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[5];
		// As in byte 4, one bit switches four segments of digit n[2] together.
		n[2].a.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[2].g.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[2].d.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[2].e.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		n[3].g.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].c.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].g.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].c.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].g.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].c.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		t[5].setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[6];
		s[19].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[11].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[15].setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[1].setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].b.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[12].setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].f.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[0].b.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[7];
		n[0].f.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[2].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[8];
		s[8].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[6].b.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].f.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].b.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].f.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].b.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].f.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].b.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[9];

		n[2].b.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].f.setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].b.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].f.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].b.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].f.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].b.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[4].setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[10];
		s[18].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[10].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[6].setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[2].setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].c.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].g.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].e.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[0].c.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[11];
		n[0].g.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[1].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[12];
		s[7].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[20].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[21].setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		// tvTimeOn follows the same bit as s[21], and tvTimeOff below follows s[24].
		tvTimeOn.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[7].a.setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[22].setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[8].a.setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[9].a.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[13];

		s[24].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		tvTimeOff.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[25].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[3].a.setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[26].setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[4].a.setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[5].a.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[0].setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[14];
		t[8].setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[9].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[7].setVisibility(((i >> 2) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		t[3].setVisibility(((i >> 3) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		
		s[11].setVisibility(((i >> 4) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		s[13].setVisibility(((i >> 5) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[1].d.setVisibility(((i >> 6) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		n[0].d.setVisibility(((i >> 7) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		i = Ar_Disp_DATA[15];

		n[0].e.setVisibility(((i >> 0) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);
		s[0].setVisibility(((i >> 1) & 0x01) == 0 ? View.INVISIBLE : View.VISIBLE);

		// When the device is off, the first two digits are hidden
		if (dev24G.getPower() != null && dev24G.getPower().length>0 &&  !dev24G.getPower()[0].isOn()) {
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

	/**
	 * Reached only through ONDATAREC; it logs and does nothing with the buffer.
	 */
	private void onDataReceived(byte[] buffer, int size) {
		Lol.i(TAG, "**************onDataReceived**********************");
	}
	
	/**
	 * Loads the device attributes into the engine as if they were a received serial frame, so the
	 * engine display state follows the device. The 19-byte frame gets header bytes 0 to 2,
	 * attribute bytes 3 to 16 copied from the same offsets of composeRealAttr(), which therefore
	 * needs at least 17 bytes, byte 17 left at 0 and byte 18 set to 8.
	 */
	private void setArcStatusByDev(Dev24GType0A dev){
		if(dev==null){
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		}else{
			byte[] bs=new byte[19];
			bs[0]=17+5;//FRAMING
			bs[1]=(byte)0x8A;//FUNCTION
			bs[2]=14;
			bs[18]=8;
			ByteUtils.copyArray(dev.composeRealAttr(), 3, bs, 3, 14);
			tagSerialPortRx RemoteRxData= new tagSerialPortRx();
			RemoteRxData.RemoteCMD = 10;
			RemoteRxData.RxDone = 1;
			RemoteRxData.RxBuf = bs;
			RemoteRxData.wRxLen = 19;
			RemoteRxData.wRxPos = 0;
			Device.HBioctl(Device.OPERATION.HB_IOCTL_RX_PRO.ordinal(), RemoteRxData);
		}
	}
	
	/**
	 * Segments and icons come from the engine buffer, not from dev; dev only supplies the room
	 * temperature. The temperature row hides when the value is 127 or the device is offline.
	 */
	private void updateUI(Dev24GType0A dev){
		Lol.i(TAG, "updateUI!");
		updata_arc_disp_cstring();
		tvRoomTemp.setText(dev.getRoomtemp()+"");
		if(dev.getRoomtemp()==127||!dev.isOnline()){
			llRoomTemp.setVisibility(View.INVISIBLE);
		}else{
			llRoomTemp.setVisibility(View.VISIBLE);
		}
	}

	// 按键模式
	private View.OnTouchListener touch;

    /**
     * Every event first writes the view's tag into Device.m_keyval, so a key-up reports the key of
     * the view that raised it. Returning false lets the ImageButton handle the touch itself as
     * well.
     */
    class TouchListenerProc implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            long ct;

            Device.m_keyval = (Integer) v.getTag();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Lol.i(TAG, "**************ACTION_DOWN**********************");
                    ct = System.currentTimeMillis();
                    // Presses within interval_send of the last accepted one, and all presses
                    // during a power retry, are dropped.
                    if ((ct - last_press_time) >= interval_send&&!b_power_btn){
                        last_press_time = ct;
                        if (Device.m_keyval < 0x0f) {
                        	key_down();	
                        } else {
                           key_for_other(Device.m_keyval);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                	break;
                // ACTION_UP falls through to ACTION_CANCEL, and key_up is sent for engine keys
                // whether or not the matching down passed the throttle.
                case MotionEvent.ACTION_UP:
                	Lol.i(TAG, "****************ACTION_UP**********************");
                case MotionEvent.ACTION_CANCEL: {
                    if (Device.m_keyval < 0x0f){
                    	key_up();
                    }
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Status poll rescheduled every App.timeRefreshInterval while the screen is visible. It sends
     * AppCmd06 only when the device is not LAN-reachable, and command handlers restart its delay
     * after each change.
     */
    private Runnable task=new Runnable() {
		@Override
		public void run() {
			if (!dev24G.isLanReachable()){
				new AppCmd06().send(dev24G.getId());
			}
			handler.postDelayed(this,App.timeRefreshInterval);
		}
	};
	
	/**
	 * Runs on the Timer thread and calls the engine's 100 ms tick with a null argument; only an
	 * UPDATE_ARC_DISP result is passed on as UPDUI.
	 */
	TimerTask task_100ms = new TimerTask() {
		@Override
		public void run() {
			int status = Device.HBioctl(Device.OPERATION.HB_IOCTL_TIMER100.ordinal(), null);
			if (status == Device.UPDATE_ARC_DISP) {
				Lol.i(TAG, "task_100ms");
				Message msg = new Message();
				msg.what = UPDUI;
				handler.sendMessage(msg);
			}
		}
	};

 	/**
 	 * Created during activity construction on the main thread, so every case below runs on the UI
 	 * thread, including those posted from update() and handleAppCmd().
 	 */
 	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
    	        case UPDUI:
    	        	updateUI(dev24G);
    				break;
		   		case ONKEYDOWN: {
	        		int cmd=Device.OPERATION.HB_IOCTL_SEND_Search.ordinal();
	        		type_remote_ctl arg=new type_remote_ctl();
	        		arg.device = (byte) Device.m_device;
	        		arg.group = (short) Device.m_arc_group;
	        		arg.keyval = 1;
	        		Device.HBioctl(cmd, arg);
	        		break;
		   		}
		   		case ONDATAREC:
		   			onDataReceived((byte[]) msg.obj,msg.arg1);
					break;
		    case UPDATA_SEND_FLAG_SHOW_TASK:
				s[5].setVisibility(View.VISIBLE);
				break;
		    case UPDATA_SEND_FLAG_HIDE_TASK:
				s[5].setVisibility(View.INVISIBLE);
				break;
		    // The frame must be at least 19 bytes, since bytes 5 to 18 are copied below, and must
		    // reach index ADR_SYSFLAG+5. During a power retry, a mismatching frame triggers
		    // another key 0 and is not sent.
		    case TASK_JNI_DATA: {
		    	byte[] b = (byte[]) msg.obj;
		    	Lol.i(TAG, "Data From JNI: " + ByteUtils.printHexString(b));
		    	// Keep pressing the power key until the reported power state matches the requested one
		    	if (b_power_btn) {
		    		if ((b[Device.ADR_SYSFLAG + 5] & Device.SYSFLAG_POWER) != is_power_on) {
		    			Device.m_keyval = 0;
		    			key_down();
		    			break;
		    		}
		    		b_power_btn = false;
		    	}
		    	// The group goes in as an unsigned short at offset 1 and the frame attributes at 3
		    	// to 16, the layout decomposeRealAttr reads, and the result is sent from a clone
		    	// of dev24G.
		    	byte[] nb = new byte[Dev24GType0A.protoLen];
		    	ByteUtils.putUShort(nb, dev24G.getGroup(), 1);
		    	ByteUtils.copyArray(b, 5, nb, 3, 14);
		    	Devices clone = dev24G.clone();
		    	clone.decomposeRealAttr(nb);
		    	if (clone.isLanReachable()) {
		    		new DevCmdNo09().send(clone);
		    	} else {
		    		new AppCmd08().send(clone);
		    	}
		    	// Restarting the poll delays the next status request by a full interval after this
		    	// change.
		    	handler.removeCallbacks(task);
		    	handler.postDelayed(task, App.timeRefreshInterval);
		    	break;
		    }
		    case TASK_REFRESH_LIST:
		    	Devices dev = Utils.getDevCloneOrFinish(DevSettingT0AActivity.this, dev24G.getId());
		    	if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
		    	dev24G = (Dev24GType0A) dev;
		    	// The refreshed attributes are loaded into the engine before the redraw, as in
		    	// onCreate.
		    	setArcStatusByDev(dev24G);
				updateUI(dev24G);
		    	break;
		    case TASK_SHOW_MSG:
		    	Utils.showToast(mContext, (String)msg.obj);
		    	break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};   
	
    @Override
    public void update(byte[] data) {
    	Message msg=new Message();
    	msg.what=TASK_JNI_DATA;
    	msg.obj=data;
    	handler.sendMessage(msg);
    }

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode=appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到指令号：AppCmd"+Integer.toHexString(cmdCode));

    	if(Utils.isInIntArray(cmdCode, new int[]{
       		 0x05,
        	 0x07,
        	 0x09,
        	 0xFC
    		 })){
        	sendHandleMsg(handler,TASK_REFRESH_LIST,"");
        }	
    	if(cmdCode==0x11){
    		AppCmd11 appCmd11=(AppCmd11)appProtocal;
    		boolean result=appCmd11.getAppCmdJson11().isResult();
			if(result){
				// The toast is queued before finish(), so it is posted to the handler before the
				// screen begins closing.
				sendHandleMsg(handler,TASK_SHOW_MSG,getString(R.string.devices_t0_tips_del_dev_success));
				finish();
			}else{
				sendHandleMsg(handler,TASK_SHOW_MSG,getString(R.string.devices_t0_tips_del_dev_fail));
			}
    	}
    	if(cmdCode==0x13){
    		AppCmd13 appCmd13=(AppCmd13)appProtocal;
    		boolean result=appCmd13.getAppCmdJson13().isResult();
			if(result){
				sendHandleMsg(handler,TASK_SHOW_MSG,getString(R.string.devices_t0_tips_update_dev_success));
			}else{
				sendHandleMsg(handler,TASK_SHOW_MSG,getString(R.string.devices_t5_tips_not_set_group));
			}
			sendHandleMsg(handler,TASK_REFRESH_LIST,"");
    	}
    	
    	if(cmdCode==0xFF){
    		int code=((AppCmdFF)appProtocal).getAppCmdJsonFF().getCode();
    		sendHandleMsg(handler,TASK_SHOW_MSG,getString(CvMapping.getResIdByIdx(code)));
    	}
    	
        handler.removeCallbacks(task);
        handler.postDelayed(task,App.timeRefreshInterval);
	}

    /**
     * Wraps what and obj into a new Message so callback threads reach the UI only through h.
     */
    private void sendHandleMsg(Handler h,int what,Object amsg){
    	Message msg=new Message();
    	msg.obj=amsg;
    	msg.what=what;
    	h.sendMessage(msg);
    }
}
