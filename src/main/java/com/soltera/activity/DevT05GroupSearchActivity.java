/*
 * Lets the user try remote-control group numbers one at a time, either by stepping manually or by
 * letting a background search step through them, and sends a search command to the native layer
 * for each group tried. The spinner selection supplies the comma-separated list of group numbers.
 * The prev, next and auto controls all move current_index, then post MESSAGE_SEARCH_PROGRESS to
 * mHandler. That handler turns the index into current_group and calls Device.HBioctl on the main
 * thread. JNI data arriving through update() is packed with current_group and sent to the device.
 * Save returns the last group tried as "resGroup" with RESULT_OK; cancel and back return
 * RESULT_CANCELED.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ds.remote.Brand;
import com.ds.remote.BrandList;
import com.ds.remote.Device;
import com.ds.remote.tagSerialPortRx;
import com.ds.remote.type_remote_ctl;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.JniWatched;
import com.soltera.business.JniWatcher;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.ByteUtils;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the remote-control group of a 24G device, manually or automatically.
 */
public class DevT05GroupSearchActivity extends Activity implements JniWatcher,ObserverAppCmd.OnAppCmdRecieved{
	
	private final int MESSAGE_SEARCH_PROGRESS = 1;
	private final int MESSAGE_SEARCH_COMPLETE = 2;
	private final int TASK_SHOW_MSG = 100;
	private ArrayAdapter adapter;
	private List<Brand> mGroupList = new ArrayList<Brand>();
	private Devices dev24G = null;//24G 的 device
	private Context mContext;
	private Spinner sp_brand_selector;
	private Button btn_auto_search;
	private Button btn_search_prev;
	private Button btn_search_next;
	private ProgressBar pb_search_percent;
	private TextView tv_search_group;
	private boolean b_stop_flag;//按着返回键或者取消保存时，此变量置true，以结束搜索
	/**
	 * Minimum gap in milliseconds between two accepted prev/next presses; both buttons share
	 * last_press_time.
	 */
	private int interval_send = 500;
	private long last_press_time;
	private boolean b_auto_search;
	private volatile ThreadSearch search_thread;//当前的自动搜索线程，被新搜索替换的旧线程醒来后即结束
	/**
	 * True until the first step after a list is chosen, so the first step shows index 0 instead of
	 * advancing past it.
	 */
	private boolean b_first;
	
	/**
	 * Index of the last entry in group, not the number of entries; for group {"0","1","2"} it is
	 * 2.
	 */
	private int total_count;
	private int current_index;
	/**
	 * -1 means no group has been tried yet; save refuses to return in that state.
	 */
	private int current_group;
	private String groupList = "";
	private String group[];
	
	
	private ObserverAppCmd observerAppCmd;
	private String TAG = DevT05GroupSearchActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG,TAG + ".onCreate");
		// Created before the devId check so onResume/onPause always have an observer to add or
		// remove.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		
		mContext = this;
		App.addActivity(this);
		String devId = getIntent().getExtras().getString("devId");
		// The screen works on a clone looked up by the "devId" extra, which the starting Intent
		// must carry.
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);
		if (dev24G == null) {
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
		}else{
			load_brand(mContext);
			set_view();
		
			group = groupList.split(",");
			total_count = group.length-1;
			current_index = 0;
			current_group = -1;
			// Sends the device's current attributes to the native layer once on entry.
			b_first = true;
			//进入Activity时，更新一下UI
			updateUI(dev24G);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Lol.i(TAG, "onResume");
		// JNI data and app commands reach this screen only between onResume and onPause.
		JniWatched.addWatcher(this);
		observerAppCmd.addToObservable();
	}
	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, "onPause");
		JniWatched.removeWatcher(this);
		observerAppCmd.delFromObservable();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Setting the stop flag makes a running ThreadSearch leave its loop at its next check.
			b_stop_flag = true;
			Intent it = new Intent();
			Bundle mBundle = new Bundle();
			it.putExtras(mBundle);
			setResult(Activity.RESULT_CANCELED, it);
			finish();
		}
		return false;
	}
	
	private void set_view(){
		setContentView(R.layout.layout_type05_group_search);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);
		Button button_save = (Button) findViewById(R.id.button_save);
		sp_brand_selector = (Spinner) findViewById(R.id.sp_brand_selector);
		btn_auto_search = (Button) findViewById(R.id.button_auto_search);
		btn_search_prev = (Button) findViewById(R.id.button_search_prev);
		btn_search_next = (Button) findViewById(R.id.button_search_next);
		pb_search_percent = (ProgressBar)findViewById(R.id.pb_search_percent);
		tv_search_group = (TextView) findViewById(R.id.tv_search_group);
		
		adapter = new ArrayAdapter<Brand>(this,
				android.R.layout.simple_spinner_item, mGroupList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_brand_selector.setAdapter(adapter);
		sp_brand_selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Lol.i(TAG,"选择项是: " + ((Brand) sp_brand_selector.getSelectedItem()).name);
				// Choosing a brand restarts stepping at the start of that brand's list;
				// String.split drops the trailing empty entry, so "0,1,2," gives three groups.
				groupList = ((Brand) sp_brand_selector.getSelectedItem()).group_list;
				group = groupList.split(",");
				total_count = group.length-1;
				current_index = 0;
				current_group = -1;
				b_first = true;
				pb_search_percent.setProgress(current_index);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		btn_auto_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a search is running, this button stops it: COMPLETE sets b_stop_flag and
				// unlocks the controls.
				if (b_auto_search) {//正在搜索中，点击就停止
					Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_COMPLETE);
					mHandler.sendMessage(msg);
				}else{
					b_auto_search = true;
					b_stop_flag = false;
					sp_brand_selector.setEnabled(false);
					btn_search_prev.setEnabled(false);
					btn_search_next.setEnabled(false);
					btn_auto_search.setText(R.string.devices_t5_btn_auto_stop);
					// Resuming after an earlier step starts one past it, wrapping to 0; with
					// total_count 2 and current_index 2, the search restarts at 0.
					if (!b_first) {//继续向下查找
						current_index++;
						if (current_index > total_count) {
							current_index = 0;
						}
					}
					b_first = false;
					// Replacing search_thread makes any older thread see search_thread != this and
					// end without posting COMPLETE.
					search_thread = new ThreadSearch();
					search_thread.start();
				}
			}
		});
		
		btn_search_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long ct = System.currentTimeMillis();
				if ((ct-last_press_time) < interval_send) {
					return;
				}
				last_press_time = ct;
				// Steps backwards, wrapping from 0 to total_count.
				current_index--;
				if (current_index < 0) {
					current_index = total_count;
				}
				Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_PROGRESS);
				mHandler.sendMessage(msg);
			}
		});
		
		btn_search_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long ct = System.currentTimeMillis();
				if ((ct-last_press_time) < interval_send) {
					return;
				}
				last_press_time = ct;
				if (!b_first) {
					current_index ++;
					if (current_index > total_count) {
						current_index = 0;
					}
				}
				b_first = false;
				Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_PROGRESS);
				mHandler.sendMessage(msg);
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b_stop_flag = true;
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				it.putExtras(mBundle);
				setResult(Activity.RESULT_CANCELED, it);
				finish();
			}
		});
		
		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b_stop_flag = true;
				// current_group is set only when MESSAGE_SEARCH_PROGRESS is handled, so at least
				// one step is needed before saving.
				if (current_group == -1) {
					Utils.showToast(mContext, getString(R.string.devices_t5_tips_not_set_group));
				}else{
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("resGroup", current_group);
					it.putExtras(mBundle);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}
		});
	}
	
	/**
	 * Walks from current_index up to total_count, publishing each index and posting one progress
	 * message per group, 1800 ms apart; it stops at the end of the list without wrapping.
	 */
	class ThreadSearch extends Thread{
		public void run(){
			for (int i = current_index; i <= total_count; i++) {
				if (b_stop_flag || search_thread != this) {
					break;
				}
				// Written from this thread and read by mHandler on the main thread when the
				// progress message is handled.
				current_index = i;
				Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_PROGRESS);
				mHandler.sendMessage(msg);	
				try {
					sleep(1800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// COMPLETE re-enables the controls that were locked when the search started; a search
			// already replaced by a newer one leaves them to that one.
			if (search_thread == this) {
				Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_COMPLETE);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The first entry, "all", lists every group from 0 to C_ARC_GROUP_MAX-1 with a trailing comma,
	 * e.g. "0,1,2," for a maximum of 3; the brand entries from BrandList follow it.
	 */
	public void load_brand(Context c) {
		mGroupList.clear();
		Brand all = new Brand();
		all.name = getString(R.string.arc_all);
		StringBuilder tmp = new StringBuilder();
		for (int i = 0; i < Device.C_ARC_GROUP_MAX; i ++) {
			tmp.append(String.format("%d,", i));
		}
		all.group_list = tmp.toString();
		mGroupList.add(all);
		
		BrandList brands = new BrandList(c);
		mGroupList.addAll(brands.arc);
	}
	
	@Override
	public void update(byte[] b) {
		Message msg = new Message();
		msg.what = 20;
		msg.obj = b;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 20:{
					byte[] b = (byte[])msg.obj;
					Lol.i(TAG, "Data From JNI: " + ByteUtils.printHexString(b));
					byte[] nb;
					// The target array length depends on the device type, 05 or otherwise 0A.
					if(dev24G.getType() == Dev24GType05.devType)
					{
						nb = new byte[Dev24GType05.protoLen];
					}else
					{
						nb = new byte[Dev24GType0A.protoLen];
					}
					// current_group goes in as an unsigned short at offset 1, and 14 bytes from
					// offset 5 of the JNI data go in at offset 3.
					ByteUtils.putUShort(nb, current_group, 1);
					ByteUtils.copyArray(b, 5, nb, 3, 14);
					
					Devices clone = dev24G.clone();
					clone.decomposeRealAttr(nb);
					// The decoded clone goes to the device directly over the LAN when reachable,
					// otherwise as an app command.
					if(clone.isLanReachable())
						new DevCmdNo09().send(clone);
					else
						new AppCmd08().send(clone);
				}
				break;
				case MESSAGE_SEARCH_PROGRESS:{
					// Progress counts groups, not indices; with 10 groups and current_index 4 the
					// bar shows 5 of 10.
					pb_search_percent.setMax(total_count+1);
					pb_search_percent.setProgress(current_index+1);
					float percent= 100;
					if (total_count > 0) {
						percent = ((current_index+1)*100)/(total_count+1);
					}
					current_group = Integer.parseInt(group[current_index]);
					Log.e("", current_index+"=="+current_group);
					String str = String.format("%.0f%%", percent);
					tv_search_group.setText(current_group+"");
					
					// Asks the native layer to send a search for the current group with key value
					// 1.
					int cmd = Device.OPERATION.HB_IOCTL_SEND_Search.ordinal();
					type_remote_ctl remote_ctl_c = new type_remote_ctl();
					remote_ctl_c.device = (byte)Device.DEVICE_TYPE.C_ARC_DEVICE.ordinal();
					remote_ctl_c.group = (short)current_group;
					remote_ctl_c.keyval = 1;
					Device.HBioctl(cmd, remote_ctl_c);
				}
				break;
				case MESSAGE_SEARCH_COMPLETE:{
					// Also stops a running search thread at its next check.
					b_stop_flag = true;
					b_auto_search = false;
					sp_brand_selector.setEnabled(true);
					btn_search_prev.setEnabled(true);
					btn_search_next.setEnabled(true);
					btn_auto_search.setText(R.string.devices_t5_btn_auto);
				}
				break;
				case TASK_SHOW_MSG:{
					Utils.showToast(mContext, (String)msg.obj);
				}
				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Builds a 19-byte frame around 14 attribute bytes copied from offset 3 of the device's
	 * composed attributes. It hands the frame to the native layer as received serial data through
	 * HB_IOCTL_RX_PRO.
	 */
	private void updateUI(Devices dev){
		Lol.i(TAG, "updateUI!");
		//收到一条数据，调用Native层函数
		byte[] bs = new byte[19];
		bs[0] = 0x16;
		bs[1] = (byte) 0x8A;
		bs[2] = 0xe;
		bs[18] = (byte) 0x8;
		ByteUtils.copyArray(dev.composeRealAttr(), 3, bs, 3, 14);
		
		tagSerialPortRx RemoteRxData = new tagSerialPortRx();
		RemoteRxData.RemoteCMD = 0x0A;
		RemoteRxData.RxDone = 1;
		RemoteRxData.RxBuf = bs;
		RemoteRxData.wRxLen = 19;
		RemoteRxData.wRxPos = 0;
		
		int icmd = Device.OPERATION.HB_IOCTL_RX_PRO.ordinal();
		Device.HBioctl(icmd, RemoteRxData);
	}
	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到指令号：" + "AppCmd" + Integer.toHexString(cmdCode));
		switch (cmdCode) {
			// Only result code 0xff is handled: its code is mapped to a string resource and shown
			// as a toast through mHandler.
			case 0xff: {
				int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
				Message msg = new Message();
				msg.what = TASK_SHOW_MSG;
				msg.obj = getString(CvMapping.getResIdByIdx(code));
				mHandler.sendMessage(msg);
			}
			break;
		}
	}
}
