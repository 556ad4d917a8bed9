/*
 * Runs the settings screen for one Dev24GType0D device, working on a clone of the global device
 * entry named by the "devId" extra. The screen shows the power state, brightness (0..15) and
 * colour temperature (0..127), and turns user input into control commands built on a changed
 * clone, so dev24G keeps the state last reported back. Seek bar changes are debounced through
 * SendCmdTask on the handler. App commands arrive through ObserverAppCmd between onResume and
 * onPause and become handler messages that either reload the clone from the global list or show a
 * toast. After each reload, whichProgBar keeps the last released bar from being overwritten for
 * two seconds.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType0D;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

public class DevSettingT0DActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	private String TAG = getClass().getName();
	private Context mContext;
	/**
	 * Replaced by a fresh clone on every TASK_REFRESH_LIST, and controls clone it again before
	 * changing anything, so it only holds state read back from the global list.
	 */
	private Dev24GType0D dev24G = null;
	private final int TASK_REFRESH_LIST = 1;
	private final int TASK_SHOW_MSG = 2;
	private ObserverAppCmd observerAppCmd;
	private SeekBar sbSettingWhiteLightProg;
	private SeekBar sbSettingCCTProg;
	private ImageView ivSettingWhitePowerBtn;
	private ImageView ivHighNum;
	private ImageView ivMidNum;
	private ImageView ivLowNum;
	private boolean isWhiteTrackingTouch = false;
	private boolean isCctTrackingTouch = false;
	/**
	 * Last released bar: 2 for brightness, 3 for colour temperature, -1 for none; updateUI leaves
	 * that bar alone until ResetFlagTask puts it back to -1.
	 */
	private int whichProgBar = -1;
	
	/**
	 * Debounce delay in milliseconds: each change cancels the pending SendCmdTask and posts it
	 * again, so only the last value within 150 ms is sent.
	 */
	private int taskInterval = 150;
	/**
	 * One instance per task is reused so removeCallbacks can cancel a pending run of the same
	 * object.
	 */
	private ResetFlagTask resetFlagTask = new ResetFlagTask();
	private UpdateUITask updateUITask = new UpdateUITask();
	private SendCmdTask sendCmdTask = new SendCmdTask();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dev_setting_type0d);
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd,this);
		// getExtras() is not checked, so the starting intent must carry a "devId" extra.
		String devId = this.getIntent().getExtras().getString("devId");
		// An unknown id gives null, which closes the screen below; a non-null entry must be a
		// Dev24GType0D for the cast to succeed.
		dev24G = (Dev24GType0D)Utils.getDevCloneFromGlobalDevList(devId);
		if(dev24G == null){
			Utils.showToast(mContext,R.string.devices_tips_show_dev_exception);
			this.finish();
		}else{
			// set_view must run first because updateUI writes to the views it looks up.
			set_view();
			updateUI(dev24G);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
			// Request code passed by the delete button to DevSettingDelDevActivity; only RESULT_OK
			// closes this screen, other results leave it open.
			case 5250001:
				switch(resultCode) { 
					case RESULT_OK: 
						Lol.i(TAG,"RESULT_OK");
						this.finish();
						break; 
				} 
				break; 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with delFromObservable in onPause, so handleAppCmd only runs while this screen is
		// in the foreground.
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
	/**
	 * 设置界面UI
	 */
	private void set_view() {
		//标题
		TextView tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());
		//返回按钮
		Button btnSettingBack = (Button)findViewById(R.id.btnSettingBack);
		//删除
		Button btnSettingDel = (Button)findViewById(R.id.btnSettingDel);
		//白光进度条
		sbSettingWhiteLightProg = (SeekBar)findViewById(R.id.sbSettingWhiteLightProg);
		//色温进度条
		sbSettingCCTProg = (SeekBar)findViewById(R.id.sbSettingCCTProg);
		//白光开关按钮
		ivSettingWhitePowerBtn = (ImageView)findViewById(R.id.ivSettingWhitePowerBtn);
		
		ivHighNum = (ImageView)findViewById(R.id.ivHighNum);
		ivMidNum = (ImageView)findViewById(R.id.ivMidNum);
		ivLowNum = (ImageView)findViewById(R.id.ivLowNum);
		//白光模式按钮
		ImageView ivSettingWhiteModeBtn = (ImageView)findViewById(R.id.ivSettingWhiteModeBtn);
		//白光信息按钮
		ImageView ivSettingWhiteInfoBtn = (ImageView)findViewById(R.id.ivSettingWhiteInfoBtn);
		//定时器按钮
		ImageView ivSettingWhiteTimerBtn = (ImageView)findViewById(R.id.ivSettingWhiteTimerBtn);
		
		// Brightness range 0..15; the listener raises a user value of 0 to 1, so a drag to the
		// left end sends and displays 1.
		sbSettingWhiteLightProg.setMax(15);
		sbSettingWhiteLightProg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				// Without a power state there is nothing to send, as for the power button.
				if(dev24G!=null&&dev24G.getPower()!=null){
					if(fromUser){
						// The change goes into a clone and settingPower switches way 0 on; a
						// pending UI update is cancelled so it cannot move the bar under the
						// finger.
						Dev24GType0D clone24G = (Dev24GType0D)dev24G.clone();
						if(fromUser&&progress<1)
							progress = 1;
						clone24G.setBrightness(progress);
						showLedNums(progress);
						settingPower(clone24G);
						handler.removeCallbacks(updateUITask);
						sendCmdTask.setDev(clone24G);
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
				// Keeps updateUI from resetting the brightness bar until ResetFlagTask runs after
				// the next refresh.
				whichProgBar = 2;
			}
		});
		
		// Colour temperature range 0..127, sent unchanged with the same debounce as brightness.
		sbSettingCCTProg.setMax(127);
		SeekBar.OnSeekBarChangeListener sbWhiteCctProgLstr = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				if(dev24G!=null&&dev24G.getPower()!=null){
					if(fromUser){
						Dev24GType0D clone24G = (Dev24GType0D)dev24G.clone();
						clone24G.setColortemp(progress);
						settingPower(clone24G);
						handler.removeCallbacks(updateUITask);
						sendCmdTask.setDev(clone24G);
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
		
		ivSettingWhiteModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null power array means the state is unknown, so only a toast is shown; a null
				// dev24G does nothing.
				if(dev24G!=null&&dev24G.getPower()==null){
					Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
				}else if(dev24G!=null){
					Dev24GType0D clone24G = (Dev24GType0D)dev24G.clone();
					//在4种模式间循环切换
					clone24G.setMode((clone24G.getMode()+1) % 4);
					settingPower(clone24G);
					sendCtrlCmd(clone24G);
				}
			}
		});
		
		ivSettingWhiteInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();  
				mBundle.putString("devId", dev24G.getId());
				it.putExtras(mBundle);
				// getInfoClass chooses the target activity, which receives the same devId.
				it.setClass(mContext, dev24G.getInfoClass());
				startActivity(it);
			}
		});
		
		
		ivSettingWhiteTimerBtn.setOnClickListener(new View.OnClickListener() {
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
		
		ivSettingWhitePowerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each power entry of the clone is flipped and sent; dev24G only changes when the
				// reported state comes back through a refresh.
				if(dev24G.getPower()==null||dev24G.getPower().length<1){
					Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
				}else{
					Dev24GType0D clone24G = (Dev24GType0D)dev24G.clone();
					for(int i=0;i<clone24G.getPower().length;i++){
						Power p = clone24G.getPower()[i];
						if(p.isOn())
							p.setOn(false);
						else
							p.setOn(true);
					}
					sendCtrlCmd(clone24G);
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
				Intent i=new Intent();
				i.setClass(mContext, DevSettingDelDevActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				i.putExtras(mBundle);
				startActivityForResult(i,5250001);
			}
		});
		
	}
	
	/**
	 * Switches on every entry with way 0 and switches off the rest, so brightness, colour
	 * temperature and mode changes go out with way 0 on; callers check that the power array is not
	 * null first.
	 */
	private void settingPower(Devices dev){
		for(int i=0;i<dev.getPower().length;i++){
			if(dev.getPower()[i].getWay()==0)
				dev.getPower()[i].setOn(true);
			else
				dev.getPower()[i].setOn(false);
		}
	}
	
	/**
	 * Splits the value into hundreds, tens and units images, e.g. 15 gives 0, 1, 5; each digit
	 * indexes the 10-entry array, so values must stay within 0..999.
	 */
	private void showLedNums(int light) {
		int numberPic[] = new int[10];
		numberPic[0] = R.drawable.num0;
		numberPic[1] = R.drawable.num1;
		numberPic[2] = R.drawable.num2;
		numberPic[3] = R.drawable.num3;
		numberPic[4] = R.drawable.num4;
		numberPic[5] = R.drawable.num5;
		numberPic[6] = R.drawable.num6;
		numberPic[7] = R.drawable.num7;
		numberPic[8] = R.drawable.num8;
		numberPic[9] = R.drawable.num9;
		int hNumber = light/100;
		int mNumber = (light - hNumber*100) / 10;
		int lNumber = (light - hNumber*100) % 10;
		ivHighNum.setImageResource(numberPic[hNumber]);
		ivMidNum.setImageResource(numberPic[mNumber]);
		ivLowNum.setImageResource(numberPic[lNumber]);
	}
	/**
	 * An offline device is reset before display, and this changes the object passed in, which is
	 * dev24G when called from onCreate or after a refresh.
	 */
	private void updateUI(Dev24GType0D dev){
		if(dev!=null){
			if(!dev.isOnline())
				dev.reset();
			if(dev.getPower()==null||dev.getPower().length<1)
				return;
			for(int i=0;i<dev.getPower().length;i++){
				Power p = dev.getPower()[i];
				// Only entries with way 0 set the power icon; with several such entries the last
				// one wins.
				if(p.getWay()==0){
					if(p.isOn())
						ivSettingWhitePowerBtn.setImageResource(R.drawable.ic_blue_power_on);
					else
						ivSettingWhitePowerBtn.setImageResource(R.drawable.ic_blue_power_off);
				}
			}
			// Bars are written only when not being dragged and not the one released in the last
			// refresh window.
			if(!isWhiteTrackingTouch&&whichProgBar!=2){
				Lol.e(TAG, "isWhiteTrackingTouch.setProgress:"+whichProgBar);
				sbSettingWhiteLightProg.setProgress(dev.getBrightness());
				showLedNums(dev.getBrightness());
			}
			if(!isCctTrackingTouch&&whichProgBar!=3){
				Lol.e(TAG, "isCctTrackingTouch.setProgress:"+whichProgBar);
				sbSettingCCTProg.setProgress(dev.getColortemp());
			}
			
		}
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Results become handler messages so views and toasts are handled on the handler's thread,
		// except finish(), which is called here directly.
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到 AppCmd"+Integer.toHexString(cmdCode));
		// 0x07 and 0x09 both only reload the device from the global list.
		if(cmdCode==0x07){
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if(cmdCode==0x09){
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if(cmdCode == 0x11){
			AppCmd11 appCmd11 = (AppCmd11)appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if(result){
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				// The success toast is queued before finish so it still shows after the screen
				// closes.
				finish();
			}else{
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
				
		}
		if(cmdCode == 0x13){
			AppCmd13 appCmd13 = (AppCmd13)appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if(result)
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
			else
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
			// The device is reloaded whether the update succeeded or not.
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if(cmdCode==0xFF){
			AppCmdFF appCmdFF = (AppCmdFF)appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// CvMapping turns the returned code into a string resource shown as a toast.
			sendHandleMsg(handler, TASK_SHOW_MSG,getString(CvMapping.getResIdByIdx(code)));
		}
	}
	
	/**
	 * 更新Handler消息
	 * @param h 你的目标的Handler
	 * @param flag	标志
	 * @param amsg	消息
	 */
	private void sendHandleMsg(Handler h,int flag,Object amsg) {
		// handleMessage switches on what and, for TASK_SHOW_MSG, reads obj as the toast text.
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = flag;
		h.sendMessage(msg);
	}
	
	void sendCtrlCmd(Devices dev){
		// 局域网可达时直接发送DevCmd09，否则通过AppCmd08转发
		if(dev.getPid()==null||dev.getPid().trim().length()<1){
			if(!dev.isOnline()){
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}else{
			Devices pDev = dev.getParent();
			if(pDev==null||!pDev.isOnline()){
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}	
		}
		if(dev.isLanReachable()){
			new DevCmdNo09().send(dev);
		}else{
			new AppCmd08().send(dev);
		}
	}
	
	
	/**
	 * Runs 2000 ms after the latest refresh, since each refresh cancels and reposts it, and lets
	 * updateUI write both bars again.
	 */
	class ResetFlagTask implements Runnable {
		@Override
		public void run() {
			whichProgBar = -1;
			Lol.e(TAG, "ResetFlagTask.whichProgBar:"+whichProgBar);
		}
	}
	
	/**
	 * The device is set by the handler just before each post, so a run shows the most recent
	 * refreshed clone.
	 */
	class UpdateUITask implements Runnable {
		Dev24GType0D dev;
		public void setDev(Dev24GType0D dev){
			this.dev = dev;
		}
		@Override
		public void run() {
			updateUI(dev);
		}
	}
	/**
	 * A setDev before the delayed run replaces the device that will be sent, which is what makes
	 * the debounce send only the last value.
	 */
	class SendCmdTask implements Runnable {
		Dev24GType0D dev;
		public void setDev(Dev24GType0D dev){
			this.dev = dev;
		}
		@Override
		public void run() {
			sendCtrlCmd(dev);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so both
	 * runnables and messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_LIST:
				Devices dev = Utils.getDevCloneOrFinish(DevSettingT0DActivity.this, dev24G.getId());
				if (dev == null) break;// deleted meanwhile: the screen has closed, as onCreate does
				// The fresh clone replaces dev24G, and the UI update is posted rather than run
				// inline, dropping any pending one.
				dev24G = (Dev24GType0D)dev;
				updateUITask.setDev(dev24G);
				handler.removeCallbacks(updateUITask);
				handler.post(updateUITask);
				// Restarts the two-second window during which the last released bar is not
				// overwritten.
				handler.removeCallbacks(resetFlagTask);
				handler.postDelayed(resetFlagTask, 2000);
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String)msg.obj);
				break;
			}
			
		}
	};
}
