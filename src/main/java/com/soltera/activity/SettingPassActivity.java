/*
 * Lets the user change the password: commit sends AppCmd14 with the old and new password, and the
 * server's answer arrives in handleAppCmd as an AppCmd15 reply or an AppCmdFF error. The
 * ObserverAppCmd built in onCreate is attached to App.observableAppCmd only between onResume and
 * onPause, so replies that come while the screen is paused are not delivered here. On success, the
 * matching entry in the stored user list gets the new password and is marked default and last, and
 * then the screen closes. Every outcome is shown as a toast routed through the handler.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.soltera.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设置密码
 */
public class SettingPassActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	
	private Button btnSettingPassCancel = null;
	private Button btnSettingPassCommit = null;
	private EditText etSettingPassOpass = null;
	private EditText etSettingPassNpass = null;
	private CheckBox checkBoxSettingPassShowPass = null;

	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	private String TAG = SettingPassActivity.class.getSimpleName();
	
	private static final int TASK_SHOW_MSG = 1;
	
	/**
	 * npass keeps the value from the most recent commit, and that value is what handleAppCmd
	 * writes into the user list when a success reply arrives.
	 */
	private String opass = "";
	private String npass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_setting_pass);
		
		this.mContext = this;
		
		//添加自己到activity manager
		App.addActivity(this);
		
		this.observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		
		this.setupViewListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.observerAppCmd.addToObservable();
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
	 * 监听和处理界面的控件
	 */
	private void setupViewListener(){
		etSettingPassOpass = (EditText) findViewById(R.id.etSettingPassOpass);
		etSettingPassNpass = (EditText) findViewById(R.id.etSettingPassNpass);
		checkBoxSettingPassShowPass = (CheckBox) findViewById(R.id.checkBoxSettingPassShowPass);
		btnSettingPassCommit = (Button) findViewById(R.id.btnSettingPassCommit);
		btnSettingPassCancel = (Button) findViewById(R.id.btnSettingPassCancel);
		
		//显示密码点击事件
		checkBoxSettingPassShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The state is read from the checkbox itself, which matches isChecked here; both
				// fields always switch together between masked and visible text.
				if(checkBoxSettingPassShowPass.isChecked()){
					etSettingPassOpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
					etSettingPassNpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
				}else{
					etSettingPassOpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
					etSettingPassNpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
				}
			}
		});
		
		btnSettingPassCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opass = etSettingPassOpass.getText().toString().trim();
				npass = etSettingPassNpass.getText().toString().trim();
				
				// Only the new password must be non-empty after trimming; an empty old password is
				// still sent.
				if(!"".equalsIgnoreCase(npass)){
					if(!App.netServices.isServerReachable()){
						Utils.showTips(mContext, R.string.net_server_unreachable);
						return;
					}
					
					// The first argument is true here and false on the profile screen, which sends
					// the same command with email and phone instead.
					new AppCmd14().send(true, opass, npass);
				}else{
					Utils.showTips(mContext, R.string.settings_pass_tips_pass_notempty);
				}
			}
		});
		
		btnSettingPassCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// The observer may deliver any command code; only 0x15 and 0xFF are acted on here, and all
		// other codes are ignored.
		int cmdCode = appProtocal.getCmdCodeInt();
				
		// 0x15: 修改用户资料回复
		if(cmdCode == 21){
			Lol.i(TAG, "Activity 收到AppCmd15!");
			
			boolean result = ((AppCmd15) appProtocal).getAppCmdJson15().isResult();
			
			UserInfo uInfo = ((AppCmd15) appProtocal).getAppCmdJson15().getInfo();
			
			if(result){
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_tips_edit_profile_success));
				
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
				Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();
				
				String jsonStr = MyPreference.getUserList(mContext);
				ArrayList<ItemUserDropDown> userList = gson.fromJson(jsonStr, type);
				
				Iterator<ItemUserDropDown> it = userList.iterator();
				while(it.hasNext()){
					ItemUserDropDown udd = it.next();
					// An entry matches when the server's name equals its stored user with
					// App.oemNo appended; the loop stops at the first match, and entries that do
					// not match keep their def and last flags unchanged.
					if(uInfo.getName().equals(udd.getUser()+App.oemNo)){
						//找到，更新他
						udd.setPass(npass);
						//同步默认项和最后登录项
						udd.setDef(true);
						udd.setLast(true);
						break;
					}
				}
				
				// The list is written back even when nothing matched; in that case only Gson's
				// pretty-printed formatting differs.
				String ul = gson.toJson(userList);
				
				MyPreference.setUserList(mContext, ul);
				
				this.finish();
			}else{
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_tips_edit_profile_fail));
			}
		}
		
		// 0xFF: 错误码
		if(cmdCode == 255){
			// CvMapping turns the server's error index into a string resource id, which getString
			// resolves before the toast is queued.
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}
	}
	
	/**
	 * Toasts go through the handler, so they run on the thread that created it; the field
	 * initializer runs while the activity is being constructed on the main thread.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case TASK_SHOW_MSG:
					Utils.showToast(mContext, (String) msg.obj);
				break;
			}
		}
	};
	
}
