/*
 * Edits the signed-in user's email and phone. onResume fills the fields from
 * MyPreference.getDefUser(); commit sends AppCmd14, disables the button, and posts the Delay2Run
 * task built in onCreate to the handler. Replies come through handleAppCmd only while the observer
 * is attached (from onResume to onPause). An AppCmd15 reply removes the posted task and re-enables
 * the button, and on success it merges the returned info into the stored user list before closing.
 * Every view change is made in the handler through a message code.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.UserInfo;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.protocol.app.AppCmd14;
import com.soltera.protocol.app.AppCmd15;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Delay2Run;
import com.soltera.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 个人资料
 */
public class SettingUserInfoActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	private EditText etSettingInfoMail = null;
	private EditText etSettingInfoPhone = null;
	private Button btnSettingInfoCommit = null;
	private Button btnSettingInfoCancel = null;
	
	private ObserverAppCmd observerAppCmd;
	private Context mContext;
	private String TAG = SettingActivity.class.getSimpleName();
	
	/**
	 * Message codes for the handler below; they only need to be distinct from one another within
	 * it.
	 */
	private final static int TASK_SHOW_MSG = 0x20D;
	private final static int TASK_DISABLE_BTN = 0x20E;
	private final static int TASK_TIMEOUT = 0x20F;
	private final static int TASK_RESTORE_BTN = 0x210;
	//默认3秒后超时执行
	private Delay2Run task = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_setting_userinfo);
		
		this.mContext = this;
		
		App.addActivity(this);
		
		this.observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		
		this.setupViewListener();
		
		task = new Delay2Run(1, 3000, handler);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.observerAppCmd.addToObservable();
		
		// This runs on every resume, so coming back to the screen replaces unsent edits with the
		// stored values; when there is no default user, the fields keep their current text.
		ItemUserDropDown udd = MyPreference.getDefUser();
		
		if(null != udd){
			this.etSettingInfoMail.setText(udd.getEmail());
			this.etSettingInfoPhone.setText(udd.getPhone());
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		this.observerAppCmd.delFromObservable();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		App.removeActivity(this);
	}
	
	/**
	 * 监听界面控件动作
	 */
	private void setupViewListener(){
		etSettingInfoMail = (EditText) findViewById(R.id.etSettingInfoMail);
		etSettingInfoPhone = (EditText) findViewById(R.id.etSettingInfoPhone);
		btnSettingInfoCommit = (Button) findViewById(R.id.btnSettingInfoCommit);
		btnSettingInfoCancel = (Button) findViewById(R.id.btnSettingInfoCancel);
		
		btnSettingInfoCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mail = etSettingInfoMail.getText().toString().trim();
				String phone = etSettingInfoPhone.getText().toString().trim();
				
				// Email and phone must both be non-empty after trimming; no format check is done
				// here.
				if(!"".equalsIgnoreCase(mail) && !"".equalsIgnoreCase(phone)){
					if(!App.netServices.isServerReachable()){
						Utils.showTips(mContext, R.string.net_server_unreachable);
						return;
					}
					new AppCmd14().send(false, mail, phone);
					
					// The button is disabled before the task is posted, so no second commit can be
					// sent while one is waiting.
					task.sendHandleMsg(handler, TASK_DISABLE_BTN, "");
					handler.post(task);
				}else{
					Utils.showTips(mContext, R.string.settings_profile_tips_notempty);
				}
			}
		});
		
		btnSettingInfoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消就删除定时器
				handler.removeCallbacks(task);
				
				finish();
			}
		});
	}
	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		
		// 0x15: 修改用户资料回复
		if(cmdCode == 21){
			Lol.i(TAG, "Activity 收到AppCmd15!");
			
			//收到回复就删除定时器
			handler.removeCallbacks(task);
			task.sendHandleMsg(handler, TASK_RESTORE_BTN, "");
			
			AppCmd15 appCmd15 = (AppCmd15) appProtocal;
			
			boolean result = appCmd15.getAppCmdJson15().isResult();
			
			if(result){
				task.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_tips_edit_profile_success));
				
				UserInfo uInfo = appCmd15.getAppCmdJson15().getInfo();
				
				// 1. 先取出user list
				ArrayList<ItemUserDropDown> userList = getUserList();
				
				// 2. 更新
				userList = this.updateUserInfo(userList, uInfo);
				
				// 3.更新回缓存
				String json = MyPreference.getUserList(mContext);
				json = getUlStr(userList);
				MyPreference.setUserList(mContext, json);
				
				this.finish();
			}else{
				task.sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_tips_edit_profile_fail));
			}
		}
		
		// 0xFF: 错误码
		if(cmdCode == 255){
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			task.sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}
	
	// 从缓存中取User List
	ArrayList<ItemUserDropDown> getUserList(){
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();
		
		String jsonStr = MyPreference.getUserList(mContext);
		// Gson returns null rather than an empty list when the stored string is null or empty.
		ArrayList<ItemUserDropDown> userList = gson.fromJson(jsonStr, type);
		
		return userList;
	}
	
	// User List 转成 JSON 字符串
	String getUlStr(ArrayList<ItemUserDropDown> list){
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		
		return gson.toJson(list);
	}
	
	// 更新活动用户项
	private ArrayList<ItemUserDropDown> updateUserInfo(ArrayList<ItemUserDropDown> list, UserInfo ui){
		ItemUserDropDown udd;
		
		if(list != null){
			Iterator<ItemUserDropDown> it = list.iterator();
			
			while(it.hasNext()){
				udd = it.next();
				udd.setDef(false);
				udd.setLast(false);
				
				if(ui.getName().equals(udd.getUser()+App.oemNo)){
					udd.setEmail(ui.getEmail());
					udd.setPhone(ui.getPhone());
					udd.setDef(true);
					udd.setLast(true);
				}
			}
		}else{
			//如果不存在了，就新建
			ItemUserDropDown niu = new ItemUserDropDown();
			
			// The new entry's user is the part of ui's name before the first '%': "alice%x" gives
			// "alice", and a name with no '%' is used whole.
			String[] sa = ui.getName().split("%");
			niu.setUser(sa[0]);
			niu.setUserid(ui.getUserid());
			niu.setEmail(ui.getEmail());
			niu.setPhone(ui.getPhone());
			niu.setDef(true);
			niu.setLast(true);
			niu.setOffset(ui.getOffset());
			
			list = new ArrayList<ItemUserDropDown>();
			list.add(niu);
		}
		return list;
	}
	
	/**
	 * 定时器
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case TASK_SHOW_MSG:
					Utils.showToast(mContext, (String) msg.obj);
				break;
				
				case TASK_DISABLE_BTN:
					btnSettingInfoCommit.setEnabled(false);
				break;
	
				// A timeout re-enables the button and shows the timeout tip, while
				// TASK_RESTORE_BTN only re-enables it.
				case TASK_TIMEOUT:
					btnSettingInfoCommit.setEnabled(true);
					Utils.showToast(mContext, R.string.opt_timeout);
				break;
					
				case TASK_RESTORE_BTN:
					btnSettingInfoCommit.setEnabled(true);
				break;
			}
		}
	};
	
}
