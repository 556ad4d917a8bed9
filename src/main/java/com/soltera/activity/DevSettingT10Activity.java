/*
 * Android screen that shows the on/off state of a device with two to five switch ways and turns on
 * exactly one way when the user taps its key. onCreate finds the device by the "devId" extra and
 * closes if it is missing; setupViews then tags the key images and attaches listeners before
 * calling updateUI, which shows the key row matching the length of the power array. A key tap
 * sends a clone of the device with only that way on, either directly on the LAN or as AppCmd08.
 * App commands come in through an observer that is registered only between onResume and onPause,
 * and are passed to a Handler that refreshes the UI or shows toasts. The field dev24G holds the
 * device state that the renderer and the listeners share.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

public class DevSettingT10Activity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	/**
	 * Log tag; onCreate also uses it as the prefix of its log message.
	 */
	private String TAG = "DevSetting24gT10Activity";
	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	/**
	 * Handler message codes: TASK_REFRESH_LIST runs updateUI again, and TASK_SHOW_MSG shows the
	 * String carried in Message.obj as a toast.
	 */
	private static final int TASK_REFRESH_LIST = 1;
	private static final int TASK_SHOW_MSG = 2;

	/**
	 * Device shown on this screen: a clone from the global list that updateUI replaces on every
	 * refresh, so the listeners act on the state from the last refresh.
	 */
	private Devices dev24G = null;


	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG+".onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type10);
		mContext = this;
		App.addActivity(this);

		// The observer is only built here; it gets no commands until onResume registers it.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		// If the intent has no extras, bundle is null and getString throws, so callers must always
		// pass "devId".
		Bundle bundle = this.getIntent().getExtras();
		String devId = bundle.getString("devId");
		this.dev24G =  Utils.getDevCloneFromGlobalDevList(devId);
		// The return is needed: without it setupViews and the log call would use the null device
		// after finish.
		if (dev24G == null){
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			this.finish();
			return;
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());

		this.setupViews();
		Lol.i(TAG, dev24G.toJSON());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// This is the request code that delBtnLtnr uses. When the delete screen returns RESULT_OK
		// this screen closes too; any other result leaves it open.
		case 5250001: {
			switch (resultCode){
			case Activity.RESULT_OK:{
				Lol.i(TAG, "RESULT_OK");
				this.finish();
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	protected void onResume(){
		super.onResume();
		// Registered only while in the foreground, so commands pushed while paused never reach
		// handleAppCmd, and onResume does not trigger a refresh.
		observerAppCmd.addToObservable();
	}

	protected void onPause(){
		super.onPause();
		Lol.i(TAG, ".onPause");
		observerAppCmd.delFromObservable();
	}

	protected void onDestroy(){
		super.onDestroy();
		App.removeActivity(this);
	}

	private void setupViews(){
		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		ImageView ivInfoBtn = (ImageView) findViewById(R.id.ivInfoBtn);
		ImageView ivTime2CtrlBtn = (ImageView) findViewById(R.id.ivTime2CtrlBtn);
		
		// Tag = way count * 10 + key number (1-based)
		ImageView iv2Btns1 = (ImageView) findViewById(R.id.iv2Btns1);
		iv2Btns1.setTag(21);
		ImageView iv2Btns2 = (ImageView) findViewById(R.id.iv2Btns2);
		iv2Btns2.setTag(22);
		ImageView iv3Btns1 = (ImageView) findViewById(R.id.iv3Btns1);
		iv3Btns1.setTag(31);
		ImageView iv3Btns2 = (ImageView) findViewById(R.id.iv3Btns2);
		iv3Btns2.setTag(32);
		ImageView iv3Btns3 = (ImageView) findViewById(R.id.iv3Btns3);
		iv3Btns3.setTag(33);
		ImageView iv4Btns1 = (ImageView) findViewById(R.id.iv4Btns1);
		iv4Btns1.setTag(41);
		ImageView iv4Btns2 = (ImageView) findViewById(R.id.iv4Btns2);
		iv4Btns2.setTag(42);
		ImageView iv4Btns3 = (ImageView) findViewById(R.id.iv4Btns3);
		iv4Btns3.setTag(43);
		ImageView iv4Btns4 = (ImageView) findViewById(R.id.iv4Btns4);
		iv4Btns4.setTag(44);
		ImageView iv5Btns1 = (ImageView) findViewById(R.id.iv5Btns1);
		iv5Btns1.setTag(51);
		ImageView iv5Btns2 = (ImageView) findViewById(R.id.iv5Btns2);
		iv5Btns2.setTag(52);
		ImageView iv5Btns3 = (ImageView) findViewById(R.id.iv5Btns3);
		iv5Btns3.setTag(53);
		ImageView iv5Btns4 = (ImageView) findViewById(R.id.iv5Btns4);
		iv5Btns4.setTag(54);
		ImageView iv5Btns5 = (ImageView) findViewById(R.id.iv5Btns5);
		iv5Btns5.setTag(55);
		
		ivInfoBtn.setOnClickListener(this.infoBtnLtnr);
		ivTime2CtrlBtn.setOnClickListener(this.time2CtrBtnLtnr);
		btnBack.setOnClickListener(this.bckBtnLtnr);
		btnDelete.setOnClickListener(this.delBtnLtnr);
		iv2Btns1.setOnClickListener(ivBtnsLtnr);
		iv2Btns2.setOnClickListener(ivBtnsLtnr);
		iv3Btns1.setOnClickListener(ivBtnsLtnr);
		iv3Btns2.setOnClickListener(ivBtnsLtnr);
		iv3Btns3.setOnClickListener(ivBtnsLtnr);
		iv4Btns1.setOnClickListener(ivBtnsLtnr);
		iv4Btns2.setOnClickListener(ivBtnsLtnr);
		iv4Btns3.setOnClickListener(ivBtnsLtnr);
		iv4Btns4.setOnClickListener(ivBtnsLtnr);
		iv5Btns1.setOnClickListener(ivBtnsLtnr);
		iv5Btns2.setOnClickListener(ivBtnsLtnr);
		iv5Btns3.setOnClickListener(ivBtnsLtnr);
		iv5Btns4.setOnClickListener(ivBtnsLtnr);
		iv5Btns5.setOnClickListener(ivBtnsLtnr);
		
		// Runs after every listener is attached, so the first render already has working keys.
		this.updateUI();
	}
	
	private void updateUI(){
		LinearLayout ll0btns = (LinearLayout) findViewById(R.id.ll0btns);
		LinearLayout ll2btns = (LinearLayout) findViewById(R.id.ll2btns);
		LinearLayout ll3btns = (LinearLayout) findViewById(R.id.ll3btns);
		LinearLayout ll4btns = (LinearLayout) findViewById(R.id.ll4btns);
		LinearLayout ll5btns = (LinearLayout) findViewById(R.id.ll5btns);
		
		// Sized for the largest row (five keys); only the first wayNo slots are filled by the
		// switch below.
		ImageView[] ivArray = new ImageView[5];
		TextView[] tvArray = new TextView[5];
		int wayNo = 0;
		
		// The device is re-read from the global list on every refresh and kept in dev24G, so pushed
		// state changes show up here and the clicks check them. An offline device is reset before
		// its power array is read.
		Devices dev = Utils.getDevCloneOrFinish(this, dev24G.getId());
		if (dev == null) return;// deleted meanwhile: the screen has closed, as onCreate does
		dev24G = dev;
		if (! dev.isOnline()){
			dev.reset();
		}
		// With no power array the empty row ll0btns is shown and no key is coloured.
		if (dev.getPower() == null){
			ll0btns.setVisibility(LinearLayout.VISIBLE);
			ll2btns.setVisibility(LinearLayout.GONE);
			ll3btns.setVisibility(LinearLayout.GONE);
			ll4btns.setVisibility(LinearLayout.GONE);
			ll5btns.setVisibility(LinearLayout.GONE);			
		}else{			
			// The row is chosen by the way count, e.g. a power array of length 3 shows ll3btns and
			// fills slots 0 to 2 with iv3Btns1..3 and tv3Btns1..3.
			wayNo = dev.getPower().length;
			
			switch(wayNo){
			case 2:{
				ll0btns.setVisibility(LinearLayout.GONE);
				ll2btns.setVisibility(LinearLayout.VISIBLE);
				ll3btns.setVisibility(LinearLayout.GONE);
				ll4btns.setVisibility(LinearLayout.GONE);
				ll5btns.setVisibility(LinearLayout.GONE);
				
				ivArray[0] = (ImageView) findViewById(R.id.iv2Btns1);
				ivArray[1] = (ImageView) findViewById(R.id.iv2Btns2);
				tvArray[0] = (TextView) findViewById(R.id.tv2Btns1);
				tvArray[1] = (TextView) findViewById(R.id.tv2Btns2);
				break;
			}
			case 3:{
				ll0btns.setVisibility(LinearLayout.GONE);
				ll2btns.setVisibility(LinearLayout.GONE);
				ll3btns.setVisibility(LinearLayout.VISIBLE);
				ll4btns.setVisibility(LinearLayout.GONE);
				ll5btns.setVisibility(LinearLayout.GONE);
				
				ivArray[0] = (ImageView) findViewById(R.id.iv3Btns1);
				ivArray[1] = (ImageView) findViewById(R.id.iv3Btns2);
				ivArray[2] = (ImageView) findViewById(R.id.iv3Btns3);
				tvArray[0] = (TextView) findViewById(R.id.tv3Btns1);
				tvArray[1] = (TextView) findViewById(R.id.tv3Btns2);
				tvArray[2] = (TextView) findViewById(R.id.tv3Btns3);
				break;
			}
			case 4:{
				ll0btns.setVisibility(LinearLayout.GONE);
				ll2btns.setVisibility(LinearLayout.GONE);
				ll3btns.setVisibility(LinearLayout.GONE);
				ll4btns.setVisibility(LinearLayout.VISIBLE);
				ll5btns.setVisibility(LinearLayout.GONE);				
				
				ivArray[0] = (ImageView) findViewById(R.id.iv4Btns1);
				ivArray[1] = (ImageView) findViewById(R.id.iv4Btns2);
				ivArray[2] = (ImageView) findViewById(R.id.iv4Btns3);
				ivArray[3] = (ImageView) findViewById(R.id.iv4Btns4);
				tvArray[0] = (TextView) findViewById(R.id.tv4Btns1);
				tvArray[1] = (TextView) findViewById(R.id.tv4Btns2);
				tvArray[2] = (TextView) findViewById(R.id.tv4Btns3);
				tvArray[3] = (TextView) findViewById(R.id.tv4Btns4);
				break;
			}
			case 5:{
				ll0btns.setVisibility(LinearLayout.GONE);
				ll2btns.setVisibility(LinearLayout.GONE);
				ll3btns.setVisibility(LinearLayout.GONE);
				ll4btns.setVisibility(LinearLayout.GONE);
				ll5btns.setVisibility(LinearLayout.VISIBLE);
				
				
				ivArray[0] = (ImageView) findViewById(R.id.iv5Btns1);
				ivArray[1] = (ImageView) findViewById(R.id.iv5Btns2);
				ivArray[2] = (ImageView) findViewById(R.id.iv5Btns3);
				ivArray[3] = (ImageView) findViewById(R.id.iv5Btns4);
				ivArray[4] = (ImageView) findViewById(R.id.iv5Btns5);
				tvArray[0] = (TextView) findViewById(R.id.tv5Btns1);
				tvArray[1] = (TextView) findViewById(R.id.tv5Btns2);
				tvArray[2] = (TextView) findViewById(R.id.tv5Btns3);
				tvArray[3] = (TextView) findViewById(R.id.tv5Btns4);
				tvArray[4] = (TextView) findViewById(R.id.tv5Btns5);
				break;
			}
			// Lengths 0, 1 or 6 and above fall back to the empty row and leave both arrays
			// unfilled.
			default:{
				ll0btns.setVisibility(LinearLayout.VISIBLE);
				ll2btns.setVisibility(LinearLayout.GONE);
				ll3btns.setVisibility(LinearLayout.GONE);
				ll4btns.setVisibility(LinearLayout.GONE);
				ll5btns.setVisibility(LinearLayout.GONE);
				break;
			}
			}
			// Same range as the cases that fill the arrays, so ivArray[i] and tvArray[i] are never
			// null inside the loop.
			if (wayNo > 1 && wayNo < 6){
				for (int i=0; i<wayNo; i++){
					// An on way gets the highlighted drawable and blue text (ARGB 0xFF007AFF); an
					// off way gets the plain drawable and dark grey text.
					if (dev.getPower()[i].isOn()){
						ivArray[i].setImageResource(R.drawable.btn_t10_win_passed);
						tvArray[i].setTextColor(0xFF007AFF);
					}else{
						ivArray[i].setImageResource(R.drawable.btn_t10_win);
						tvArray[i].setTextColor(0xFF272727);
					}
				}
			}
		}
	}

	/**
	 * Wraps what and obj in a Message and queues it on h, so the work runs on the handler's thread
	 * and not on the caller's.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, which is why updateUI and the toasts go through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
			case TASK_REFRESH_LIST:{
				updateUI();
				break;
			}
			case TASK_SHOW_MSG:{
				Utils.showToast(mContext, (String)msg.obj);
				break;
			}
			}
		}
	};
	
	View.OnClickListener ivBtnsLtnr = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// A non-blank pid means the device is reached through a parent, so the parent's online
			// state decides, and a null parent counts as offline.
			if (dev24G.getPid()!=null &&
					dev24G.getPid().trim().length()>=1){
				Devices pDev = dev24G.getParent();
				if (pDev == null || ! pDev.isOnline()){
					Utils.showToast(mContext, R.string.net_offline);
					return;
				}
			}else if (! dev24G.isOnline()){
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
			// Server reachability is checked even when the command would later go over the LAN.
			if (! App.netServices.isServerReachable()){
				Utils.showToast(mContext, R.string.net_server_unreachable);
				return;
			}
			// Rejects a missing power array, or one with fewer than 2 or more than 6 ways, before
			// the tag is decoded.
			if (dev24G.getPower() == null || dev24G.getPower().length < 2 || dev24G.getPower().length > 6){
				Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
				return;
			}
			// Decodes the tag set in setupViews, e.g. 43 gives wayNo 4 and keyNo 2, so ways 0 to 3
			// are sent as off, off, on, off.
			int keyval = (Integer) v.getTag();
			int wayNo = keyval / 10;
			int keyNo = keyval % 10 - 1;
			
			// The clone carries the requested state; dev24G keeps the last reported state until a
			// pushed command triggers updateUI.
			Devices clone = dev24G.clone();
			final Power[] pa = new Power[wayNo];
			for (int i=0; i<wayNo; i++){
				Power p = new Power();
				p.setWay(i);
				if (i == keyNo){
					p.setOn(true);
				}else{
					p.setOn(false);
				}
				pa[i] = p;
			}
			clone.setPower(pa);

			if (clone.getNetinfo() != null){
				Lol.i(TAG, "Devices's ApMac: " + clone.getNetinfo().getApmac()+ ", App.apMAC: " + App.apMAC);
			}

			// A device reachable on the LAN gets DevCmdNo09 directly; otherwise the clone is sent
			// as AppCmd08.
			if (clone.isLanReachable()){
				new DevCmdNo09().send(clone);
			}else{
				new AppCmd08().send(clone);
			}

		}
	};

	View.OnClickListener bckBtnLtnr = new View.OnClickListener(){
		public void onClick(View v){
			finish();
		}
	};

	View.OnClickListener infoBtnLtnr = new View.OnClickListener(){
		public void onClick(View v){
			Intent it = new Intent();
			Bundle mBundle = new Bundle();
			// Only the id is passed on; the target class comes from the device object through
			// getInfoClass.
			mBundle.putString("devId", dev24G.getId());
			it.putExtras(mBundle);
			it.setClass(mContext, dev24G.getInfoClass());
			startActivity(it);
		}
	};

	View.OnClickListener time2CtrBtnLtnr = new View.OnClickListener(){
		public void onClick(View v){
			Intent it = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("devId", dev24G.getId());
			it.putExtras(mBundle);
			it.setClass(mContext, ScheduleTaskListActivity.class);
			startActivity(it);
		}
	};

	View.OnClickListener delBtnLtnr = new View.OnClickListener(){
		public void onClick(View v){
			Intent i = new Intent();
			i.setClass(mContext, DevSettingDelDevActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("devId", dev24G.getId());
			i.putExtras(mBundle);
			// The request code must match the case in onActivityResult, or a successful delete
			// would leave this screen open.
			startActivityForResult(i, 5250001);
		}
	};

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		if (7 == cmdCode) {
			Lol.i(TAG, "Activity 收到 AppCmd07");
			this.sendHandleMsg(handler, DevSettingT10Activity.TASK_REFRESH_LIST, "");
		}
		if (9 == cmdCode){
			Lol.i(TAG, "Activity 收到AppCmd09");
			this.sendHandleMsg(handler, DevSettingT10Activity.TASK_REFRESH_LIST, "");
		}
		//#删除设备
		if (17 == cmdCode){
			// Code 17 is 0x11, which matches the AppCmd11 cast. On success the toast is queued and
			// the screen finishes; on failure only the toast is shown.
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result){
				this.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				this.finish();
			}else{
				this.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		//#更新设备
		if (19 == cmdCode){
			// Code 19 is 0x13, which matches the AppCmd13 cast. A refresh is queued after either
			// result, so the keys show the device as it now is in the global list.
			Lol.i(TAG, "Activity 收到AppCmd13!");
			AppCmd13 appCmd13 = (AppCmd13) appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if (result){
				this.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
			}else{
				this.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
			}
			this.sendHandleMsg(handler, DevSettingT10Activity.TASK_REFRESH_LIST, "");
		}
		if (0xFF == cmdCode){
			AppCmdFF appCmdFF = ((AppCmdFF)appProtocal);
			// The numeric error code is turned into a string resource id by
			// CvMapping.getResIdByIdx, and that text is shown as a toast.
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			this.sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}
}
