/*
 * Edits a Dev24GTypeFF device: its name, its place, a CID stored as sn, and an eight-character
 * password. The device is chosen by the "devId" intent extra. onCreate loads a clone, wires the
 * spinner and buttons, and fills the fields in updateUI. Commit checks that the server is
 * reachable and that the password has the right length, then sends an edited clone as AppCmd12 and
 * keeps the screen open. The AppCmd13 reply arrives through ObserverAppCmd, which is registered
 * between onResume and onPause. handleAppCmd then toasts the result through the handler and
 * finishes on success.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.protocol.app.AppCmd12;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

public class DevSettingShowInfoFFActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	private String TAG = "DevSettingShowInfoFFActivity";
	private Spinner spinnerSetting24GInfoPlace;
	private EditText editTextSetting24GInfoName;
	private TextView textViewSetting24GInfoType;
	private TextView textViewSetting24GInfoMAC;
	
	private EditText editTextSetting24GInfoCID; 
	private EditText editTextSetting24GInfoPWD; 
	
	private Button buttonSetting24GInfoCommit;
	private Button buttonSetting24GInfoCancel;
	
	private Context mContext;
	
	private ArrayAdapter adapter;
	/**
	 * The message code that sendHandleMsg uses for toast text posted to the handler.
	 */
	private static final int TASK_SHOW_MSG = 2;
	
	private ObserverAppCmd observerAppCmd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");
		setContentView(R.layout.layout_dev_setting_show_infor_ff);
		
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
		this.setTitle(R.string.devices_info_title);
		
		Bundle b = getIntent().getExtras();
		String devId = b.getString("devId");
		
		// The cast requires the stored device to be a Dev24GTypeFF; a null result passes the cast
		// and leads to finish below.
		dev24G = (Dev24GTypeFF)Utils.getDevCloneFromGlobalDevList(devId);
		if(dev24G == null) {
			this.finish();
			return;
		}
		
		editTextSetting24GInfoName = (EditText)this.findViewById(R.id.editTextSetting24GInfoName);
		spinnerSetting24GInfoPlace = (Spinner)this.findViewById(R.id.spinnerSetting24GInfoPlace);
		textViewSetting24GInfoMAC = (TextView)this.findViewById(R.id.textViewSetting24GInfoMAC);
		
		editTextSetting24GInfoCID = (EditText)this.findViewById(R.id.editTextSetting24GInfoCID);
		editTextSetting24GInfoPWD = (EditText)this.findViewById(R.id.editTextSetting24GInfoPWD);
		
		textViewSetting24GInfoType = (TextView)this.findViewById(R.id.textViewSetting24GInfoType);
		
		buttonSetting24GInfoCommit = (Button)this.findViewById(R.id.buttonSetting24GInfoCommit);
		buttonSetting24GInfoCancel = (Button)this.findViewById(R.id.buttonSetting24GInfoCancel);
		
		//初始化Spinner
		adapter = ArrayAdapter.createFromResource(this, R.array.places, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSetting24GInfoPlace.setAdapter(adapter);
		spinnerSetting24GInfoPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Lol.i(TAG, "您选择的位置是："+spinnerSetting24GInfoPlace.getSelectedItem());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		buttonSetting24GInfoCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!App.netServices.isServerReachable()){
					Utils.showToastShort(mContext, R.string.net_server_unreachable);
				}else{
					String pwd = editTextSetting24GInfoPWD.getText().toString().trim();
					// The trimmed password must be exactly 8 characters; for example, "1234567" or
					// "123456789" shows a tip and nothing is sent.
					if(pwd.length() != 8){
						Utils.showToastShort(mContext, R.string.settings_wifi_tips_dst_pass);
						return;
					}
					Dev24GTypeFF tmpDev = (Dev24GTypeFF)dev24G.clone();
					tmpDev.setName(editTextSetting24GInfoName.getText().toString().trim());
					// The CID field is stored in the device's sn property.
					tmpDev.setSn(editTextSetting24GInfoCID.getText().toString().trim());
					tmpDev.setPwd(pwd);
					tmpDev.setPlace(spinnerSetting24GInfoPlace.getSelectedItem().toString().trim());
					
					// Unlike the plain info screen, this one stays open after sending; the result
					// comes back as AppCmd13 in handleAppCmd.
					new AppCmd12().send(tmpDev);
				}
			}
		});
		
		buttonSetting24GInfoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		updateUI();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		observerAppCmd.delFromObservable();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
	
	private void updateUI(){
		editTextSetting24GInfoName.setText(dev24G.getName());
		
		Lol.i(TAG, "Adpater item count is :" + adapter.getCount());
		
		// Defaults to the last place when none matches the stored one, ignoring case; for example,
		// with five places and no match, index stays 4.
		int index = adapter.getCount() - 1;
		for(int i = 0; i < adapter.getCount(); i++){
			if(adapter.getItem(i).toString().equalsIgnoreCase(dev24G.getPlace())){
				index = i;
				break;
			}
		}
		
		spinnerSetting24GInfoPlace.setSelection(index);
		textViewSetting24GInfoType.setText(dev24G.getTypeDes());
		// Each of id, sn and pwd is shown only when it is longer than one character, so null or
		// one-character values leave the field as laid out.
		if(dev24G.getId() != null && dev24G.getId().length() > 1) textViewSetting24GInfoMAC.setText(dev24G.getId());
		if(dev24G.getSn() != null && dev24G.getSn().length() > 1) editTextSetting24GInfoCID.setText(dev24G.getSn());
		if(dev24G.getPwd() != null && dev24G.getPwd().length() > 1) editTextSetting24GInfoPWD.setText(dev24G.getPwd());
	}

    /**
     * Set once in onCreate; read by updateUI and cloned on each commit.
     */
    private Dev24GTypeFF dev24G = null;

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Only code 0x13 is acted on; every other reply is only logged.
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(TAG, "Activity 收到AppCmd" + Integer.toHexString(cmdCode));
		if(cmdCode == 0x13){
			
			AppCmd13 appCmd13 = (AppCmd13)appProtocal;
			boolean result = appCmd13.getAppCmdJson13().isResult();
			if(result){
				// The toast text is queued on the handler and finish is called straight after, so
				// the toast comes from a message handled after finish has been requested.
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_success));
				finish();
			}else{
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_t0_tips_update_dev_fail));
			}
		}
	}
	
	/**
	 * Builds a Message that carries the text in obj and the code in what; the handler casts obj
	 * back to String.
	 */
	private void sendHandleMsg(Handler h, int what, String amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	
	/**
	 * Only TASK_SHOW_MSG is handled; any other message code is ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, ((String)msg.obj));
				break;
			}
		}
		
	};

}
