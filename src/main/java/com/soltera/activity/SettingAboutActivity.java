/*
 * Shows an about screen with a back button and the app's version, read from the package manager
 * and prefixed with "v". The activity is added to App's list in onCreate and removed in onDestroy.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;

public class SettingAboutActivity extends Activity {
	private String TAG = "SettingActivity";

	private Context mContext = null;

	private Button buttonSettingAboutBack = null;
	private TextView tvSettingAboutVersion = null;

	/**
	 * Fallback used when the package lookup fails, which shows "v1.0".
	 */
	private String versionName = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_about);
		mContext = this;
		App.addActivity(this);

		buttonSettingAboutBack = (Button) findViewById(R.id.buttonSettingAboutBack);
		tvSettingAboutVersion = (TextView) findViewById(R.id.tvSettingAboutVersion);

		buttonSettingAboutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取当前APP的版本
		try {
			// Looks up this app's own package name. If that throws NameNotFoundException, the
			// default value stays in place.
			versionName = getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvSettingAboutVersion.setText("v" + versionName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
}
