/*
 * Sets up the main screen as four tabs (favourites, devices, scenario, setting), each running its
 * own activity, and switches between them when a button in the radio group is checked. Before the
 * tabs are built, and again on resume whenever App.isNeedLoadLists is set, it fills the shared
 * favourite, device and scene lists in App from JSON stored in preferences. A list is filled only
 * while it is empty, so cached data never overwrites or joins a list that is already populated.
 * The camera list is the exception and is replaced whenever its stored JSON parses. App.isLogin
 * stays true from onCreate until onDestroy.
 */
package com.soltera.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.network.DevListMaker;
import com.soltera.protocol.app.AppCmd05;

import java.lang.reflect.Type;
import java.util.ArrayList;

import www.glinkwin.com.netcamera.UnSyncCam;

public class MainTabActivity extends TabActivity
		implements RadioGroup.OnCheckedChangeListener {
	private static String TAG = "MainTabActivity"; //$NON-NLS-1$
	
	private Context mContext;
	
	private RadioGroup mainTab;
	private TabHost tabhost;
	
	private Intent iFavorate;
	private Intent iDevices;
	private Intent iScenario;
	private Intent iSetting;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_main);
		App.addActivity(this);
		// Set here and cleared only in onDestroy, so it is true for exactly as long as this screen
		// exists.
		App.isLogin = true;
		
		mContext = this;
		
		// Runs before any tab is added, so the shared lists are already filled from the cache when
		// the tab activities are attached.
		loadListsFromPreference();// 程序启动后首次加载数据
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab); // 导航Tab
		mainTab.setOnCheckedChangeListener(this);
		
		tabhost = this.getTabHost();
		
		iFavorate = new Intent(this, FavorateActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("tFavorate") 
				.setIndicator(getResources().getString(R.string.main_favorate),
						getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iFavorate));
		iDevices = new Intent(this, DevicesActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("tDevices") 
				.setIndicator(getResources().getString(R.string.main_devices),
						getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iDevices));
		iScenario = new Intent(this, ScenarioActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("tScenario") 
				.setIndicator(getResources().getString(R.string.main_scenario),
						getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iScenario));
		iSetting = new Intent(this, SettingActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("tSetting") 
				.setIndicator(getResources().getString(R.string.main_setting),
						getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iSetting));
		
		// The favourites tab is shown first, whichever radio button the layout marks as checked.
		tabhost.setCurrentTabByTag("tFavorate");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		Lol.i(TAG, "onResume");//$NON-NLS-1$
		
		// loadListsFromPreference clears this flag at its start, so one request causes exactly one
		// reload on the next resume.
		if (App.isNeedLoadLists) {
			loadListsFromPreference();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
		App.isLogin = false;
		
		Lol.i(TAG, "onDestroy");//$NON-NLS-1$
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button ids do not follow tab order: radio_button1 opens favourites and radio_button0
		// opens devices. Unknown ids leave the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("tFavorate"); // $NON-NLS-1$
			break;
		case R.id.radio_button0:
			tabhost.setCurrentTabByTag("tDevices"); // $NON-NLS-1$
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTabByTag("tScenario"); // $NON-NLS-1$
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("tSetting"); // $NON-NLS-1$
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 从首选项中读取各种列表：收藏、设备、情景、摄像机。
	 */
	private void loadListsFromPreference() {
		// Cleared before the work starts, so a later request to reload has to set it again.
		App.isNeedLoadLists = false;
		boolean isNeedToLoad = false;
		Gson gson;
		Type type;
		String jsonStr;
		ArrayList<FavorateDevices> favorList;
		
		// The list is checked under its lock, the JSON is parsed without holding it, and the list
		// is checked again under the lock before anything is added. If another thread filled the
		// list in between, the cached copy is dropped instead of being appended a second time.
		synchronized (App.favorList) {
			if (null == App.favorList  ||  0 == App.favorList.size()) {
				isNeedToLoad = true;
				Lol.e(TAG, "需要加载：App.favorList.size()" + App.favorList.size()); //$NON-NLS-1$
			}
		}
		if (isNeedToLoad) {
			// Only fields marked with @Expose are read from the stored JSON.
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create();
			type = (new TypeToken<ArrayList<FavorateDevices>>() {}).getType();
			jsonStr = MyPreference.getFavorList(mContext); 
			// If the stored value parses to null, the shared list is left unchanged.
			favorList = gson.fromJson(jsonStr, type);
			synchronized (App.favorList) {
				if (null == App.favorList  ||  0 == App.favorList.size()) {
					if (null != favorList) {
						App.favorList.addAll(favorList);
						Lol.e(TAG, "使用本地缓存更新了列表：favorList"); //$NON-NLS-1$
					}
				}
			}
		}
		
		isNeedToLoad = false;
		synchronized (App.devList) {
			if (null == App.devList  ||  0 == App.devList.size()) {
				isNeedToLoad = true;
				Lol.e(TAG, "需要加载：App.devList.size()" + App.devList.size()); //$NON-NLS-1$
			}
		}
		if (isNeedToLoad) {
			// Devices are read through Adapter4Devices, not through Gson's default mapping.
			gson = new GsonBuilder()
					.registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
					.excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create();
			type = (new TypeToken<ArrayList<Devices>>() {}).getType();			
			jsonStr = MyPreference.getDevList(mContext);
			ArrayList<Devices> devList = gson.fromJson(jsonStr, type);
			synchronized (App.devList) {
				if (null == App.devList  ||  0 == App.devList.size()) {
					if (null != devList) {
						// Rather than being added straight to App.devList, the cached list is
						// wrapped in an AppCmd05 and passed to DevListMaker.handelAppCmds.
						AppCmd05 cmd05 = new AppCmd05();
						cmd05.setDevList(devList);
						DevListMaker.handelAppCmds(cmd05, true);
						Lol.e(TAG, "使用本地缓存更新了列表：devList"); //$NON-NLS-1$
					}
				}
			}
		}
		
		isNeedToLoad = false;
		synchronized (App.sceneList) {
			if (null == App.sceneList  ||  0 == App.sceneList.size()) {
				isNeedToLoad = true;
				Lol.e(TAG, "需要加载：App.sceneList.size()" + App.sceneList.size()); //$NON-NLS-1$
			}
		}
		if (isNeedToLoad) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create();
			type = (new TypeToken<ArrayList<SceneMode>>() {}).getType();
			jsonStr = MyPreference.getSceList(mContext);
			ArrayList<SceneMode> sceList = gson.fromJson(jsonStr, type);
			synchronized (App.sceneList) {
				if (null == App.sceneList  ||  0 == App.sceneList.size()) {
					if (null != sceList) {
						App.sceneList.addAll(sceList);
						Lol.e(TAG, "使用本地缓存更新了列表：sceList"); //$NON-NLS-1$
					}
				}
			}
		}
		
		// Unlike the other lists, the camera list is read every time, without checking whether it
		// is empty and without a lock, and it replaces App.camList whenever the JSON parses to a
		// non-null list.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		type = (new TypeToken<ArrayList<UnSyncCam>>() {}).getType();
		jsonStr = MyPreference.getUnSyncCamList(mContext);
		ArrayList<UnSyncCam> camList = gson.fromJson(jsonStr, type);
		if (null != camList) {
			App.camList = camList;
		}
	}
}
