/*
 * Shows the settings menu: each row opens a sub-screen (password, profile, Wi-Fi device setup,
 * Q&A, about), a checkbox mirrors the auto-update preference, and a quit row logs the user out.
 * The activity registers with App in onCreate and removes itself in onDestroy, so App.cleanact()
 * can close it along with the others. Logout rewrites the stored user list, flags App to reload
 * its lists, empties the shared device, favourite and scene lists, and then opens LoginActivity.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import www.glinkwin.com.netcamera.WiFiSetup;

/**
 * 设置界面
 */
public class SettingActivity extends Activity {
	
	private RelativeLayout relativeLayoutSettinPass = null;
	private RelativeLayout relativeLayoutSettinUserInfo = null;
	private RelativeLayout relativeLayoutSettingAutoWifi = null;
	private RelativeLayout relativeLayoutSettingQA = null;
	private RelativeLayout relativeLayoutSettingAbout = null;
	private RelativeLayout relativeLayoutQuit = null;
	private CheckBox checkboxSettingUpdate = null;

	private Context mContext;
	private String TAG = SettingActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_main_setting);
		
		this.mContext = this;
		
		App.addActivity(this);
		this.setupViewListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		App.removeActivity(this);
		Lol.i(TAG, TAG + ".onDestroy");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first Back press (repeat count 0) opens the quit confirmation, so holding the
		// key does not stack dialogs; returning false for every key reports it to the framework as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && 
				event.getRepeatCount() == 0) {
			
			Utils.showTipsWithFinish(SettingActivity.this, R.string.utils_tips_confirm_quit);
		}
		return false;
	}	
	
	/**
	 * 监听和处理界面的控件
	 */
	private void setupViewListener(){
		// All views are bound before any listener is attached, because each setOn... call below
		// needs a non-null view from layout_main_setting.
		relativeLayoutSettinPass = (RelativeLayout) findViewById(R.id.relativeLayoutSettinPass);
		relativeLayoutSettinUserInfo = (RelativeLayout) findViewById(R.id.relativeLayoutSettinUserInfo);
		relativeLayoutSettingAutoWifi = (RelativeLayout) findViewById(R.id.relativeLayoutSettingAutoWifi);
		relativeLayoutSettingQA = (RelativeLayout) findViewById(R.id.relativeLayoutSettingQA);
		relativeLayoutSettingAbout = (RelativeLayout) findViewById(R.id.relativeLayoutSettingAbout);
		relativeLayoutQuit = (RelativeLayout) findViewById(R.id.relativeLayoutQuit);
		checkboxSettingUpdate = (CheckBox) findViewById(R.id.checkboxSettingUpdate);

		//修改密码
		relativeLayoutSettinPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, SettingPassActivity.class);
				startActivity(it);
			}
		});
		
		//个人资料
		relativeLayoutSettinUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, SettingUserInfoActivity.class);
				startActivity(it);
			}
		});
		
		//配置设备
		relativeLayoutSettingAutoWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, WiFiSetup.class);
				startActivity(it);
			}
		});
		
		//Q&A
		relativeLayoutSettingQA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, SettingQaActivity.class);
				startActivity(it);
			}
		});
		
		//关于我们
		relativeLayoutSettingAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, SettingAboutActivity.class);
				startActivity(it);
			}
		});
		
		//退出登录
		relativeLayoutQuit.setOnClickListener(onClickQuit);
		
		//自动更新控件
		checkboxSettingUpdate.setOnCheckedChangeListener(onCheckedChange);
		
		//自动升级状态获得
		if(MyPreference.getCheckUpdate(mContext)){
			checkboxSettingUpdate.setChecked(true);
		}else{
			checkboxSettingUpdate.setChecked(false);
		}
	}
	
	/**
	 * 设置界面->控件->选择框
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Every toggle by the user is saved at once; there is no separate save step.
			if(isChecked){
				MyPreference.setCheckUpdate(mContext, true);
			}else{
				MyPreference.setCheckUpdate(mContext, false);
			}
		}
	};

	/**
	 * 退出登录
	 */
	View.OnClickListener onClickQuit = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Gson reads and writes only the @Expose fields of ItemUserDropDown, and the TypeToken
			// keeps the generic element type so items decode as ItemUserDropDown objects.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
			Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();
			
			String jsonStr = MyPreference.getUserList(mContext);
			ArrayList<ItemUserDropDown> list = gson.fromJson(jsonStr, type);
			
			Iterator<ItemUserDropDown> it = list.iterator();
			// Every entry loses its default flag, and the former default also gets the last flag:
			// with A default and B not, A ends def=false,last=true, while B keeps whatever last
			// flag it already had.
			while(it.hasNext()){
				ItemUserDropDown udd = it.next();
				if(udd.isDef()){
					udd.setLast(true);
				}
				
				udd.setDef(false);
			}
			
			String str = gson.toJson(list);
			MyPreference.setUserList(mContext, str);
			
			//从新加载设备列表
			App.isNeedLoadLists = true;
			
			// Each shared list is cleared while holding its own monitor, so code that also
			// synchronizes on that list never sees it mid-clear; the three clears are not atomic
			// as a group.
			synchronized(App.devList){
				App.devList.clear();
			}
			
			synchronized(App.favorList){
				App.favorList.clear();
			}
			
			synchronized(App.sceneList){
				App.sceneList.clear();
			}
			
			goRestart();
		}
	};
	
	/**
	 * startActivity only queues the launch, so LoginActivity is created after this click handler
	 * returns, which is after App.cleanact() has already run.
	 */
	private void goRestart(){
		Intent itent = new Intent();
    	itent.setClass(mContext, LoginActivity.class);
    	startActivity(itent);
    	//退出所有activity
    	App.cleanact(); 
	}
}
