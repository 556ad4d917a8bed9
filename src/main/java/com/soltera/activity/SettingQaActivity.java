/*
 * Shows a static Q&A page whose only control is a back button that finishes the activity; it
 * registers with App in onCreate and unregisters in onDestroy, so App.cleanact() can close it.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvaza.activity.R;
import com.soltera.app.App;

/**
 * 设置常见问题
 */
public class SettingQaActivity extends Activity {
	
	private Button buttonSettingQaBack;

	private Context mContext;
	/**
	 * TAG takes SettingActivity's name, not this class's name.
	 */
	@SuppressWarnings("unused")
	private String TAG = SettingActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_setting_qa);
		
		this.mContext = this;
		
		App.addActivity(this);
		
		//返回按钮
		buttonSettingQaBack = (Button) findViewById(R.id.buttonSettingQaBack);
		//返回按钮点击事件
		buttonSettingQaBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		App.removeActivity(this);
	}
}
