/*
 * Screen for registering a new device. The user enters an ID of 12 or 14 characters, a password, a
 * name, a place and, for some 14-character IDs, a parent control-center device; commit sends an
 * add command to the server. Replies arrive through handleAppCmd and reach the UI only as messages
 * to the handler. The commit button stays disabled until a reply, an error or a 10-second timeout
 * posts TASK_SHOW_MSG. A scan result passed in the "result" extra is parsed in onResume to prefill
 * the fields, and observer registration is tied to onResume and onPause.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd0C;
import com.soltera.protocol.app.AppCmd0D;
import com.soltera.protocol.app.AppCmd0E;
import com.soltera.protocol.app.AppCmd0F;
import com.soltera.protocol.app.AppCmd26;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class DevicesAddActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	private String TAG = "DevicesAddActivity";
    private Context mContext;
    /**
     * Message codes for the handler: refresh the parent spinner, or show a toast and end the
     * pending commit.
     */
    private final static int TASK_REFRESH_ADAPTER = 1;
    private final static int TASK_SHOW_MSG = 2;
	private RelativeLayout ralativeLayoutDevAddParentDev;
	/**
	 * Raw scan result from the launching intent. It is read once in onCreate but parsed on every
	 * onResume.
	 */
	private String resultString;
	private TextView textViewDevAddNote;
	private Button buttonDevAddBack;
	private Button buttonDevAddCommit;
	private Button buttonDevAddCancel;
    private EditText etDevAddMAC,etDevAddPass,etDevAddName;
    private Spinner spinnerDevAddPlace,spinnerDevAddParentDev;
    /**
     * Raw adapter for the parent spinner. It holds clones of control-center Devices, and
     * ArrayAdapter renders each one with its toString.
     */
    private ArrayAdapter adapter;
    /**
     * Links this activity to App.observableAppCmd so that handleAppCmd receives server replies
     * while registered.
     */
    private ObserverAppCmd observerAppCmd; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG+".onCreate");
		setContentView(R.layout.layout_dev_add);
		mContext = this;
		App.addActivity(this);
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd,this);
		resultString = getIntent().getExtras().getString("result");
		buttonDevAddBack = (Button)this.findViewById(R.id.buttonDevAddBack);
		buttonDevAddCommit = (Button)this.findViewById(R.id.buttonDevAddCommit);
		buttonDevAddCancel = (Button)this.findViewById(R.id.buttonDevAddCancel);
		etDevAddMAC = (EditText)this.findViewById(R.id.etDevAddMAC);
		etDevAddPass = (EditText)this.findViewById(R.id.etDevAddPass);
		etDevAddName = (EditText)this.findViewById(R.id.etDevAddName);
		textViewDevAddNote = (TextView) this.findViewById(R.id.textViewDevAddNote);
        spinnerDevAddPlace = (Spinner) this.findViewById(R.id.spinnerDevAddPlace);
        spinnerDevAddParentDev = (Spinner) this.findViewById(R.id.spinnerDevAddParentDev);
        ralativeLayoutDevAddParentDev = (RelativeLayout)this.findViewById(R.id.ralativeLayoutDevAddParentDev);
        ArrayAdapter<CharSequence> placeAdapter = ArrayAdapter.createFromResource(this, R.array.places,
                android.R.layout.simple_spinner_item);
        placeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDevAddPlace.setAdapter(placeAdapter);
        spinnerDevAddPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> arg0, View arg1,
        			int arg2, long arg3) {
        		Lol.i(TAG,"您选择的位置是："+spinnerDevAddPlace.getSelectedItem());
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });
        spinnerDevAddPlace.setVisibility(View.VISIBLE);
        //Spinner2
        adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, new ArrayList<Devices>());
        // Fills the parent spinner with the control centers currently in App.devList. A 0x43 reply
        // refreshes it later.
        addWiFitoAdapter();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDevAddParentDev.setAdapter(adapter);
        spinnerDevAddParentDev.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){   
                   @Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
                	   Lol.i(TAG, "Spinner item selected is: "+((Devices)spinnerDevAddParentDev.getSelectedItem()).getId());
					
				}
                   @Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}               
          });
        etDevAddMAC.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// An empty field returns early, so clearing the ID leaves the parent row,
						// note and name as they were.
						if(s == null || s.length()<1){
							return;
						}
						final int textLength = s.length();
						Lol.i(TAG,"textLength:"+textLength);
						// Any ID longer than 12 characters that lacks an "0E"/"0e" prefix needs a
						// parent, so the parent row appears. For example, a 14-character "AB…"
						// shows the row with the 2.4G note. "0E" plus 12 characters hides the row,
						// like a plain 12-character ID, which gets the WiFi note.
						if(textLength > 12 && !s.toString().startsWith("0E") && !s.toString().startsWith("0e")){
							ralativeLayoutDevAddParentDev.setVisibility(View.VISIBLE);
							textViewDevAddNote.setText(R.string.devices_add_tv_24gnote);
						}else{
							ralativeLayoutDevAddParentDev.setVisibility(View.GONE);
							textViewDevAddNote.setText("");
							if(textLength == 12){
								textViewDevAddNote.setText(R.string.devices_add_tv_wifinote);
							}
						}
						// The name is overwritten on every keystroke in the ID field, so a name
						// typed earlier is replaced when the ID is edited.
						etDevAddName.setText(Devices.getDesById(mContext,s.toString()));
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
        buttonDevAddBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancels the pending timeout so it cannot fire a toast after the screen closes.
				handler.removeCallbacks(task);
				finish();
			}
        });
        buttonDevAddCommit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!App.netServices.isServerReachable()){
					Utils.showToast(mContext, R.string.net_server_unreachable);//服务器无法连接。
					return;
				}
				String mac = etDevAddMAC.getText().toString().trim();
				String pass = etDevAddPass.getText().toString().trim();
				String name = etDevAddName.getText().toString().trim();
				String place = (String) spinnerDevAddPlace.getSelectedItem();
				Devices pDev = (Devices)spinnerDevAddParentDev.getSelectedItem();
				// Stays empty when no parent is selected, which makes the length check below
				// reject 14-character IDs that need a parent.
				String pMAc = "";
				if(pDev!=null){
					pMAc = pDev.getId();
				}
				Lol.i(TAG,"mac is: "+mac);
				Lol.i(TAG,"pMAc is : "+pMAc);
				if(mac == null || mac.length()<1 ||
						pass.length()<1 || name.length()<1 || place.length()<1){
					Utils.showTips(mContext, R.string.devices_add_tips_user_notempty);//请填入设备信息。
					return;
				}
				if(mac.length()!=12&&mac.length()!=14){
					Utils.showTips(mContext, R.string.devices_add_tips_length);//请输入正确的MAC或者SN(MAC 12位，SN 14位)
					return;
				}
				// Uppercasing after the length check lets an "0e" prefix match the "0E" tests
				// below.
				mac = mac.toUpperCase();
				// A 14-character ID without the "0E" prefix must have a parent ID of at least 6
				// characters.
				if(mac.length() == 14 && !mac.startsWith("0E")&&pMAc.length() < 6){
					Utils.showTips(mContext, R.string.devices_add_tips_wifi_notempty);
					return;
				}
				if(mac.length() == 12){
					new AppCmd0C().send(mac,pass,name,place,true);
				}
				if(mac.length() == 14){
					if(!mac.startsWith("0E"))
						new AppCmd0E().send(pass,pMAc,mac,name,place);
					else{
						// An "0E" ID is stripped to its last 12 characters and sent the same way
						// as a 12-character ID. For example, "0E112233445566" becomes
						// "112233445566".
						mac = mac.substring(2);
						new AppCmd0C().send(mac,pass,name,place,true);
					}
				}
				// The button is disabled until TASK_SHOW_MSG re-enables it. That message comes
				// from a 0x0d/0x0f/0xff reply or from the timeout task posted here.
				buttonDevAddCommit.setEnabled(false);
				handler.postDelayed(task, 10000);
			}
        });
        buttonDevAddCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(task);
				finish();
			}
        });
	}
	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
		// Two forms are accepted: a URL whose first query parameter value is "ID-PASS", as in
		// "http…?sn=ID-PASS&…", or a bare "ID-PASS". Each stage rejects parts shorter than 12
		// characters.
		if(resultString != null && !resultString.equalsIgnoreCase("") ){
			String sn = "";
			if(resultString.length() < 12){
				Utils.showToastShort(mContext,R.string.devices_add_tips_wrong_sn);
				return;
			}
			if(resultString.startsWith("http")){
				// String.split takes a regex, so "?" and "&" are escaped.
				String[] s1 = resultString.split("\\?");
				if(s1 == null || s1.length < 2 || s1[1]==null || s1[1].length()<12){
					Utils.showToastShort(mContext,R.string.devices_add_tips_wrong_sn);
					return;
				}
				String[] s2 = s1[1].split("\\&");
				if(s2 == null || s2.length < 1 || s2[0]==null || s2[0].length()<12){
					Utils.showToastShort(mContext,R.string.devices_add_tips_wrong_sn);
					return;
				}
				String[] s3 = s2[0].split("=");
				if(s3==null || s3.length!=2 ||s3[1]==null || s3[1].length()<12){
					Utils.showToastShort(mContext,R.string.devices_add_tips_wrong_sn);
					return;
				}
				sn = s3[1];
			}else{
				sn = resultString;
			}
	        // For example, "AABBCCDDEEFF-1234" splits into ID "AABBCCDDEEFF" and password "1234".
	        // There must be exactly one dash, and the ID must have at least 12 characters.
	        String[] sa = sn.split("-");
			if(sa!=null && sa.length==2 && sa[0].length()>=12){
				etDevAddMAC.setText(sa[0]);
				etDevAddPass.setText(sa[1]);
				if(sa[0].length() == 12){
					// A 12-character ID closes this screen and opens SettingWiFiActivity instead.
					// Longer IDs stay here with the name prefilled.
					finish();
					Intent it = new Intent();
					it.setClass(mContext, SettingWiFiActivity.class);//wifi
					startActivity(it);
				}else{
					etDevAddName.setText(Devices.getDesById(mContext,sa[0]));
				}
			}else{
				Utils.showToastShort(mContext,R.string.devices_add_tips_wrong_sn);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters from the observable so replies are not handled while paused.
		observerAppCmd.delFromObservable();
	}
    @Override
	protected void onDestroy() {
    	super.onDestroy();
		App.removeActivity(this);
	}
    /**
     * Rebuilds the parent list from scratch. Iteration is synchronized on App.devList, and only
     * control centers are kept; a clone is added rather than the list's own object.
     */
    private void addWiFitoAdapter(){
		adapter.clear();
		synchronized (App.devList) {
			for (Iterator<Devices> it = App.devList.iterator(); it.hasNext();) {
				Devices oDev = it.next();
				if(oDev.isCtrlCenter()){
					Devices nDev = oDev.clone();
					adapter.add(nDev);
				}
			}
		}
		adapter.notifyDataSetChanged();
    }
    @Override
	public void handleAppCmd(AppProtocal appProtocal) {
    	// No views are touched here: each outcome is posted to the handler, which updates the UI.
    	int cmdCode = appProtocal.getCmdCodeInt();
		// Replies 0x0d and 0x0f are handled the same way. On success, the returned device is added
		// to favorites through AppCmd26 unless its type is excluded or 10 favorites already exist,
		// with an order one past the current maximum.
		if(cmdCode == 0x0d){
			Lol.i(TAG,"Activity 收到AppCmd0D!");
			AppCmd0D appCmd0D = (AppCmd0D)appProtocal;
			boolean result = appCmd0D.getAppCmdJson0D().isResult();
			if(result){
				Devices dev = appCmd0D.getAppCmdJson0D().getInfo();
				//设置成功将设备加入收藏
				synchronized(App.favorList) {
					if(!CvMapping.ShoudNotInFavor(dev.getType()) && App.favorList.size() < 10)
						new AppCmd26().send(dev.getId(),Utils.getMaxOrderInFavors()+1);
				}
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_add_tips_success));
			}else{
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_add_tips_fail));
			}
		}
		if(cmdCode == 0x0f){
			Lol.i(TAG,"Activity 收到AppCmd0F!");
			AppCmd0F appCmd0F = (AppCmd0F)appProtocal;
			boolean result = appCmd0F.getAppCmdJson0F().isResult();
			if(result){
				Devices dev = appCmd0F.getAppCmdJson0F().getInfo();
				//设置成功将设备加入收藏
				synchronized(App.favorList) {
					if(!CvMapping.ShoudNotInFavor(dev.getType()) && App.favorList.size() < 10)
						new AppCmd26().send(dev.getId(),Utils.getMaxOrderInFavors()+1);
				}
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_add_tips_success));
			}else{
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.devices_add_tips_fail));
			}
		}
		// A 0x43 reply only triggers a rebuild of the parent spinner.
		if(cmdCode == 0x43){
			Lol.i(TAG,"Activity 收到AppCmd43");
			sendHandleMsg(handler, TASK_REFRESH_ADAPTER, "");
		}
		if(cmdCode == 0xff){
			int code = ((AppCmdFF) appProtocal).getAppCmdJsonFF().getCode();
			// Error code 620 is ignored. Any other code becomes a toast through the string
			// resource CvMapping returns for it, which also re-enables commit.
			if(code != 620)
				sendHandleMsg(handler, TASK_SHOW_MSG, getString(CvMapping.getResIdByIdx(code)));
		}		
	}
    /**
     * The Handler is created without a Looper while the activity is constructed, so it binds to
     * that thread's looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_REFRESH_ADAPTER:
				addWiFitoAdapter();
				break;
			case TASK_SHOW_MSG:
				// Every result path cancels the timeout first, so a late timeout cannot show a
				// second toast after a reply.
				handler.removeCallbacks(task);
				buttonDevAddCommit.setEnabled(true);
				Utils.showToast(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	/**
	 * Timeout posted 10000 ms after commit. It sends the same TASK_SHOW_MSG as a reply, so the
	 * button is re-enabled even when no answer arrives.
	 */
	private Runnable task = new Runnable(){

		@Override
		public void run() {
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.exp_code_no010));
		}
		
	};
}
