/*
 * Shows a confirmation dialog for deleting the one device whose id arrives in the "devId" intent
 * extra. Confirming sends an AppCmd10 delete request, disables the confirm button with message 526
 * and posts the Delay2Run task on the handler. A reply reaches handleAppCmd through
 * ObserverAppCmd, which cancels that task and re-enables the button with 528. It then either
 * finishes with RESULT_OK or toasts a failure or a mapped error text. The observer is registered
 * only between onResume and onPause, so replies that arrive while the dialog is paused are not
 * handled here.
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

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.protocol.app.AppCmd10;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Delay2Run;
import com.soltera.utils.Utils;

public class DevSettingDelDevActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	private String TAG = "DevSettingDelDevActivity";
	private Context mContext;

	private Button btnCommit;

	private ObserverAppCmd observerAppCmd;

	/**
	 * Posted on the handler after each delete request, and removed from it again on any reply or
	 * on Cancel.
	 */
	private Delay2Run task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.layout_dev_setting_deldev);
		this.setTitle(R.string.utils_tips_title);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		mContext = this;
		App.addActivity(this);
		
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		
		task = new Delay2Run(1, 3000, handler);
		
		Bundle b = getIntent().getExtras();
		// Captured as final so the click listener can send the same id on every press.
		final String devId = b.getString("devId");
		
		btnCommit = (Button)this.findViewById(R.id.btnCommit);
		Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the server check fails, nothing is sent and no task is posted, so the
				// button stays enabled.
				if(!App.netServices.isServerReachable()){
					Utils.showToast(mContext, R.string.net_server_unreachable);
				}else{
					new AppCmd10().send(devId);
					// Message 526 disables the confirm button, so a second delete cannot be sent
					// while this one is pending.
					task.sendHandleMsg(handler, 526, "");
					handler.post(task);
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the pending task so that it is not run after the dialog finishes.
				handler.removeCallbacks(task);
				finish();
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		observerAppCmd.delFromObservable();
	}
	
	/**
	 * All button state changes and toasts go through this handler, including those requested from
	 * handleAppCmd.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 526: // waiting for the response
				btnCommit.setEnabled(false);
				break;

			case 525: // show tip text
				Utils.showToast(mContext, (String)msg.obj);
				break;
			case 528: // response received
				btnCommit.setEnabled(true);
				break;
			case 527: // response timed out
				btnCommit.setEnabled(true);
				Utils.showToast(mContext, R.string.opt_timeout);
				break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
	
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Any reply, whatever its command code, cancels the pending task and re-enables the button
		// through 528 before the code is examined.
		handler.removeCallbacks(task);
		task.sendHandleMsg(handler, 528, "");
		
		int cmdCode = appProtocal.getCmdCodeInt();
		
		if(cmdCode == 0x11){//回应删除设备
			Lol.i(TAG, "Activity 收到AppCmd11!");
			AppCmd11 appCmd11 = (AppCmd11)appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if(result){
				task.sendHandleMsg(handler, 525, getString(R.string.devices_t0_tips_del_dev_success));
				Intent it = new Intent();
				// RESULT_OK with an empty intent is the only success signal returned to the
				// starting activity.
				this.setResult(RESULT_OK, it);
				finish();
			}else{
				task.sendHandleMsg(handler, 525, getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
		
		if(cmdCode == 0xFF){//返回原因
			AppCmdFF appCmdFF = (AppCmdFF) appProtocal;
			int code = appCmdFF.getAppCmdJsonFF().getCode();
			// CvMapping turns the server's numeric reason code into a string resource id for the
			// toast.
			task.sendHandleMsg(handler, 525, getString(CvMapping.getResIdByIdx(code)));
		}
	}
}
