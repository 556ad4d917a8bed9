/*
 * Shows the switch channels of one device as a grid. Lets the user toggle a channel, and opens the
 * device's info, schedule and delete screens. onCreate looks up a clone of the device by the
 * "devId" extra and fills powerList, the list the grid adapter reads, through updateUI. A tap
 * toggles the chosen channel on a further clone and sends it over the LAN or through the app
 * server; the local copy changes only when a later command reply makes the handler call updateUI.
 * Replies arrive through the observer, which is registered between onResume and onPause, and the
 * handler either refreshes the grid or shows a toast.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.listitem.GridViewPowers01Adapter;
import com.soltera.protocol.app.AppCmd08;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.utils.Utils;

import java.util.ArrayList;

public class DevSettingT01Activity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {

	private Button btnDevT01InfoBack;
	private Button btnDevT01InfoDelete;
	private String TAG = "DevSetting24gT04Activity";
	private GridView gridView;
	/**
	 * Holds a clone of the device from the global list. updateUI replaces it with a fresh clone on
	 * each refresh, so changes made here do not reach the global list.
	 */
	private Devices dev24G = null;
	private GridViewPowers01Adapter adapter;
	private Context mContext;
	/**
	 * The adapter reads this list by reference. updateUI clears and refills it in place, then
	 * notifies the adapter.
	 */
	private ArrayList<Power> powerList = new ArrayList<Power>();
	private ImageView ivDevT01InfoInfoBtn;
	private ImageView ivDevT01InfoTimerBtn;
	private ObserverAppCmd observerAppCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG,TAG+".onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dev_setting_type01);
		mContext = this;
		App.addActivity(this);// 加入Activity缓存池
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);// 初始化观察者
		// The extras must hold a "devId" string. The screens opened below receive the same key.
		String devId = getIntent().getExtras().getString("devId");
		dev24G = Utils.getDevCloneFromGlobalDevList(devId);
		if(dev24G==null){
			// 找不到对应的dev，提示并退出
			Utils.showToast(mContext, R.string.devices_tips_show_dev_exception);
			finish();
			return;
		}
		gridView = (GridView) findViewById(R.id.gvDevSetting);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除gridview按下时候的色彩
		
		adapter = new GridViewPowers01Adapter(this, powerList, dev24G.getType());
		gridView.setAdapter(adapter);
		this.updateUI();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				doSomethingWithOnClick(position);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(dev24G.getName());
		btnDevT01InfoBack = (Button) findViewById(R.id.btnDevT01InfoBack);
		btnDevT01InfoDelete = (Button) findViewById(R.id.btnDevT01InfoDelete);
		
		ivDevT01InfoInfoBtn = (ImageView) findViewById(R.id.ivDevT01InfoInfoBtn);
		
		ivDevT01InfoTimerBtn = (ImageView) findViewById(R.id.ivDevT01InfoTimerBtn);
		
		ivDevT01InfoInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				it.putExtras(mBundle);
				it.setClass(mContext, dev24G.getInfoClass());
				startActivity(it);
			}
		});
		ivDevT01InfoTimerBtn.setOnClickListener(new View.OnClickListener() {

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
		btnDevT01InfoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnDevT01InfoDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, DevSettingDelDevActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("devId", dev24G.getId());
				i.putExtras(mBundle);
				// onActivityResult matches this request code and closes this screen after a
				// confirmed delete.
				startActivityForResult(i, 5250001);
			}
		});
		updateUI();// 初始化刷新UI
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 5250001:
				// Any other result, such as a cancel, leaves this screen open.
				if (resultCode == Activity.RESULT_OK) {// 操作正常
					Lol.i(TAG, "RESULT_OK");
					finish();// 删除设备成功，退出Activity
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The observer is registered only while this screen is in the foreground. onPause removes
		// it, so replies that arrive while another screen is on top are not handled here.
		observerAppCmd.addToObservable();// 加入观察者事件，用于监听AppCmdXX所发送的指令
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lol.i(TAG, ".onPause");
		observerAppCmd.delFromObservable();// 退出观察事件
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}

	/**
	 * The checks run in order: link online, server reachable, channel states known. The first one
	 * that fails shows a toast, and nothing is sent.
	 */
	private void doSomethingWithOnClick(int position) {
		
		// A non-blank pid marks a device reached through a parent, so the parent's online state
		// decides. Otherwise the device's own state decides.
		if(dev24G.getPid()!=null&&dev24G.getPid().trim().length()>=1){
			Devices pDev=dev24G.getParent();
			if(pDev==null||!pDev.isOnline()){
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}else{
			if(!dev24G.isOnline()){
				Utils.showToast(mContext, R.string.net_offline);
				return;
			}
		}
		
		if (!App.netServices.isServerReachable()) {
			Utils.showToast(mContext, R.string.net_server_unreachable);
			return;
		}
		// This guards the index below. With no channel states the grid shows only a placeholder,
		// and tapping it returns here instead of indexing an empty array.
		if (dev24G.getPower() == null || dev24G.getPower().length < 1) {
			Utils.showToast(mContext, R.string.devices_tips_state_unavailable);
			return;
		}
		// The toggle is made on a clone, so dev24G and the grid keep the old state until a reply
		// makes updateUI reload it.
		Devices clone = dev24G.clone();
		if (clone.getPower()[position].isOn()) {
			clone.getPower()[position].setOn(false);
		} else {
			clone.getPower()[position].setOn(true);
		}
		if(clone.getNetinfo()!=null)Lol.i(TAG, "Devices's ApMac: "+clone.getNetinfo().getApmac()+", App.apMAC: "+App.apMAC);
		// Both routes send the same toggled clone; only the path differs.
		if (clone.isLanReachable()) {
			// 局域网打包，发给设备
			new DevCmdNo09().send(clone);
		} else {
			// 外网打包，发给APP服务器
			new AppCmd08().send(clone);
		}
	}

	private void updateUI() {
		// The list is reused across refreshes, so it must be emptied before it is refilled.
		powerList.clear();
		Devices dev = Utils.getDevCloneOrFinish(this, dev24G.getId());// 初始化本地dev细节设置
		if (dev == null) return;// deleted meanwhile: the screen has closed, as onCreate does
		dev24G = dev;
		// An offline device is reset to defaults, so the grid does not show stale channel states.
		if (!dev24G.isOnline()) {// 如果设备不可达
			dev24G.reset();// 将设备所有属性重置为初始默认值
		}
		// One channel or none fills a single column. For example, three channels give two columns
		// holding three cells.
		if (dev24G.getPower() == null || dev24G.getPower().length <= 1) {
			gridView.setNumColumns(1);
		} else {
			gridView.setNumColumns(2);
		}
		if (dev24G.getPower() == null || dev24G.getPower().length <= 0) {
			Power p = new Power();
			p.setWay(-1);// 如果没有获取到正确的开关属性，直接设置way属性为-1
			powerList.add(p);// 当做灰色UI置灰处理
		} else {// 刷新数据
			for (int i = 0; i < dev24G.getPower().length; i++) {
				powerList.add(dev24G.getPower()[i]);// 初始化UI
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// The codes are decimal: 17 and 19 are 0x11 and 0x13, matching the AppCmd11 and AppCmd13
		// casts, and 255 is 0xFF for AppCmdFF.
		int cmdCode = appProtocal.getCmdCodeInt();
		// Codes 7 and 9 only trigger a reload of the device from the global list.
		if (cmdCode == 7) {
			Lol.i(TAG, "Activity 收到 AppCmd07");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 9) {
			Lol.i(TAG, "Activity 收到AppCmd09");
			sendHandleMsg(handler, TASK_REFRESH_LIST, "");
		}
		if (cmdCode == 17) {
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_success));
				finish();// 设备删除成功，退出Activity
			} else {
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		// An update reloads the grid whether it succeeds or fails.
		if (cmdCode == 19) {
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
		if (cmdCode == 255) {
			// CvMapping.getResIdByIdx turns the error code into a string resource id, which is
			// shown as a toast.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}

	private final static int TASK_REFRESH_LIST = 1;
	private final static int TASK_SHOW_MSG = 2;

	/**
	 * The handler is created in a field initializer with no Looper given, so it binds to the
	 * thread that constructs the activity. Messages from handleAppCmd therefore run updateUI and
	 * the toasts on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TASK_REFRESH_LIST:
					updateUI();
					break;
				case TASK_SHOW_MSG:
					Utils.showToast(mContext, (String) msg.obj);
					break;
			}
		}
	};

	/**
	 * Wraps what and obj into a new Message. Callers pass an empty string when only the code
	 * matters.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
}
