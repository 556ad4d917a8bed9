/*
 * Collects a user name and mail address, checks them locally, and sends a password-reset request
 * as AppCmd46 when the server is reachable. Replies reach handleAppCmd only while the screen is
 * resumed, because the observer is added in onResume and removed in onPause. handleAppCmd passes
 * the toast text to the handler, so the toast, and the finish on success, run on the main thread.
 * The user field is pre-filled from the SIM phone number with '+' and '-' stripped.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.business.SIMCardInfo;
import com.soltera.protocol.app.AppCmd46;
import com.soltera.protocol.app.AppCmd47;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.Locale;

public class ResetActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	private EditText etResetUser;
	private EditText etResetMail;
	private String TAG = "ResetActivity";
	private Context mContext;
	private ObserverAppCmd observerAppCmd;
	private static final int TASK_SHOW_OK = 1;
	private static final int TASK_SHOW_MSG = 2;
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there whichever thread
	 * calls handleAppCmd. TASK_SHOW_OK shows a toast and then closes the screen; TASK_SHOW_MSG
	 * only shows a toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case TASK_SHOW_OK:
				Utils.showToast(mContext, (String)msg.obj);
				finish();
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_reset_pass);
		// 加载界面控件
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd,this);
		
		
		
		this.etResetUser = (EditText)this.findViewById(R.id.etResetUser);
		this.etResetMail = (EditText)this.findViewById(R.id.etResetMail);
		
		Button buttonResetBack = (Button)this.findViewById(R.id.buttonResetBack);
		Button buttonResetSubmit = (Button)this.findViewById(R.id.buttonResetSubmit);
		Button buttonResetCancel = (Button)this.findViewById(R.id.buttonResetCancel);

		
		//返回
		buttonResetBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				App.exit();
			}
			
		});
		
		
		//确定
		buttonResetSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
	
				String user = etResetUser.getText().toString().trim();
				String mail = etResetMail.getText().toString().trim();
				
				// Both fields are already trimmed, so input made only of whitespace counts as
				// empty here.
				if("".equalsIgnoreCase(user) || "".equalsIgnoreCase(mail)){
					Utils.showTips(mContext, R.string.reset_tips_notempty);
				}else{
					// The only mail check is whether it contains '@', so "a@" passes.
					if(!mail.contains("@")){
						Utils.showTips(mContext, R.string.reset_tips_invalid_mail);
					}else{
						
						//发送密码重置命令
						if(!App.netServices.isServerReachable()){
							Utils.showTips(mContext, R.string.net_server_unreachable);
						}else{
							// The user name is sent with App.oemNo appended, plus the device
							// language code, for example "en". The result arrives later through
							// handleAppCmd as command 0x47 or 0xff.
							new AppCmd46().send(user + App.oemNo, mail, Locale.getDefault().getLanguage());
						}
						
					}
				}
				
			}
			
		});
		
		//取消
		buttonResetCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				App.exit();
			}
			
		});
		
		SIMCardInfo siminfo = new SIMCardInfo(mContext);
		// getNativePhoneNumber must not return null, because trimePhoneNumber calls trim on it
		// directly.
		etResetUser.setText(trimePhoneNumber(siminfo.getNativePhoneNumber()));
		
	}

	/**
	 * Trims outer whitespace and removes every '+' and '-', so " +12-345 " becomes "12345". Spaces
	 * inside the number are kept.
	 */
	public String trimePhoneNumber(String pn){
		return pn.trim().replace("+", "").replace("-", "");
	}
	

	
	@Override
	protected void onResume(){
		super.onResume();
		// Replies that arrive while the screen is paused are not handled here.
		observerAppCmd.addToObservable();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		observerAppCmd.delFromObservable();
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held Back key calls App.exit. The method returns false for
		// every key, so it never consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			App.exit();
		}
		return false;
	}

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		// A 0x47 reply with a false result shows nothing; only success shows a toast and finishes.
		if(cmdCode == 0x47){
			AppCmd47 appCmd47 = (AppCmd47)appProtocal;
			if(appCmd47.getAppCmdJson47().isResult()){
				this.sendHandleMsg(this.handler, TASK_SHOW_OK, this.getString(R.string.reset_tips_reset_succeed));
			}
		}
		if(cmdCode == 0xff){
			AppCmdFF cmdff = (AppCmdFF)appProtocal;
			int code = cmdff.getAppCmdJsonFF().getCode();
			// The 0xff error code is mapped by CvMapping to a string resource id, and that text is
			// shown as a toast.
			this.sendHandleMsg(this.handler, TASK_SHOW_MSG, this.getString(CvMapping.getResIdByIdx(code)));
		}
		
	}
	
	private void sendHandleMsg(Handler h,int what,Object amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

	
}
