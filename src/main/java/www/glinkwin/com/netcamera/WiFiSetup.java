/*
 * Walks a user through pushing their home Wi-Fi credentials onto a device or camera that offers
 * its own access point. A scan splits nearby networks into source networks and device networks: a
 * device network's SSID equals destinationSSID or contains destCameraSSID. If the chosen device's
 * MAC is not yet known, it is first registered with the server, and the AppCmd0D or AppCmdFF reply
 * arrives through handleAppCmd. The phone then joins the device's open network. Once the connect
 * broadcast arrives, a background thread sends the settings, over the Net camera calls or over
 * UDP. Afterwards the phone rejoins the network it started on. The field stage routes each Wi-Fi
 * broadcast, and one-shot timer tasks plus worker threads report back only through handler
 * messages on the UI thread.
 */
package www.glinkwin.com.netcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.listitem.ApListAdapter;
import com.soltera.listitem.ItemApInfo;
import com.soltera.network.UdpWiFiClient;
import com.soltera.network.WifiAdmin;
import com.soltera.protocol.app.AppCmd0C;
import com.soltera.protocol.app.AppCmd0D;
import com.soltera.protocol.app.AppCmd26;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.configdev.DevConfCmdNo00;
import com.soltera.protocol.configdev.DevConfCmdNo01;
import com.soltera.protocol.configdev.DevConfProtocal;
import com.soltera.utils.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnAppCmdRecieved so that server replies reach handleAppCmd, but only while
 * observerAppCmd is attached between onStart and onStop.
 */
public class WiFiSetup extends Activity implements ObserverAppCmd.OnAppCmdRecieved{
	/**
	 * Values of Message.what read by handler; TASK_FAILURE and TASK_SUCCESS share one branch,
	 * which rejoins the original network either way.
	 */
	private static final int TASK_TIMEOUT		=	0;
	private static final int TASK_SUCCESS	=	1;
	private static final int TASK_CANCLE_WR		= 	2;
	private static final int TASK_SHOW_MSG		=	3;
	private static final int TASK_QUIT			= 	4;
	private static final int TASK_FAILURE			= -1;
	
	/**
	 * Stage values: WIFI_STATUS until Wi-Fi is enabled, SOURCE when idle and ready, DESTINATION
	 * while joining the device network, WRSRV while waiting for the server to answer a
	 * registration.
	 */
	private static final int STAGE_WIFI_STATUS	=	0;
	private static final int STAGE_SOURCE		=	1;
	private static final int STAGE_DESTINATION	= 	2;
	private static final int STAGE_WRSRV		= 	3;
	
	/**
	 * Runs on the Timer's own thread, so it only posts TASK_TIMEOUT to handler, and handler
	 * decides what the timeout means from the current stage. A TimerTask can be scheduled only
	 * once, so every timeout is armed by cancelling the old instance and scheduling a new one.
	 */
	class Task4MonDelay extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();            
			msg.obj = "";   
			msg.what = TASK_TIMEOUT;  
			handler.sendMessage(msg); 
		}			
	}
	
	private String TAG = "WiFiSetup";
    private Context mContext;
    private ObserverAppCmd observerAppCmd;
    private Net net;
    private ApListAdapter apAdapter;
    private ApListAdapter devAdapter;
    private CheckBox checkBoxSettingWifiShowPass;
    private EditText editTextSettingWifiPass;
    private EditText editTextSettingDevPass;
    private RelativeLayout rlDevPass;
    private Spinner spinnerWifiDevicesAps;
    private Spinner spinnerWifiDevicesTargets;
    private TextView textViewStatus;
    private Button buttonCancel;
	private Button buttonSetting;
	/**
	 * Remaining reachability checks for Task4CheckNet; set to 10 when the phone reconnects to a
	 * source network.
	 */
	private int runTimes = 0;
	private Task4MonDelay mTask4MonDelay;
	/**
	 * A daemon timer, so a pending timeout does not keep the process alive.
	 */
	private Timer timer = new Timer(true);
	
	private ArrayList<ItemApInfo> apList = new ArrayList<ItemApInfo>();
	private ArrayList<ItemApInfo> devList = new ArrayList<ItemApInfo>();
	private boolean isInDevList = false;
	
    /**
     * SSID the phone was on before switching to the device network, without quotes. When it is
     * empty, setup ends by disconnecting instead of reconnecting.
     */
    private String initSSID = "";
    private String sourcePass = "";
    /**
     * destinationSSID is matched exactly and destCameraSSID as a substring; a target containing
     * destCameraSSID takes the camera path, any other target takes the UDP path.
     */
    private String destinationSSID = "wifino1";
    private String destCameraSSID = "MT";
    private String realDestSSID = "";
    /**
     * BSSID of the chosen target without colons, upper case; it is prefixed with "00" wherever it
     * is compared with or stored as a device id.
     */
    private String destMAC = "";
    private String cid = "";
      
    private WifiAdmin wifiAdmin = null;
    private BroadcastReceiver mWifiStateReceiver;
    private boolean haveRegisteredWiFiReceiver = false;
    /**
     * Scan results are handled only after this activity asked for a scan; the flag is cleared once
     * the lists are rebuilt.
     */
    private boolean isSearchPressed = false;
    /**
     * False while a setup is running; the back key is ignored until a handler branch sets it back
     * to true.
     */
    private boolean isSettingFinished = true;
    private int stage = STAGE_WIFI_STATUS;
    /**
     * Sorts by level, highest first: levels 80 and 40 give 80 then 40, and equal levels compare as
     * 0.
     */
    public static Comparator compByLevel= new Comparator(){
		public int compare(Object o1, Object o2) {
			ItemApInfo d1=(ItemApInfo)o1;
			ItemApInfo d2=(ItemApInfo)o2;
			return d1.getLelvel()>d2.getLelvel()?-1:(d1.getLelvel()==d2.getLelvel()?0:1);
		}       
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lol.i(TAG, TAG + ".onCreate");
        setContentView(R.layout.layout_ff_setting_wifi);
        
        mContext = this;       
        // Created here but attached only in onStart, so no replies are handled before the activity
        // is visible.
        observerAppCmd = new  ObserverAppCmd(App.observableAppCmd, this);
        net = Net.getInstance();
		
        checkBoxSettingWifiShowPass = (CheckBox)this.findViewById(R.id.checkBoxSettingWifiShowPass);
        editTextSettingWifiPass = (EditText)this.findViewById(R.id.editTextSettingWifiPass);
        editTextSettingDevPass = (EditText)this.findViewById(R.id.editTextSettingDevPass);
        rlDevPass = (RelativeLayout)this.findViewById(R.id.rlDevPass);
        spinnerWifiDevicesAps = (Spinner)this.findViewById(R.id.spinnerWifiDevicesAps);
        spinnerWifiDevicesTargets = (Spinner)this.findViewById(R.id.spinnerWifiDevicesTargets);
        textViewStatus =(TextView)this.findViewById(R.id.textViewStatus);
        buttonCancel = (Button)this.findViewById(R.id.buttonCancel);
        Button buttonSearch = (Button)this.findViewById(R.id.buttonSearch);
        buttonSetting = (Button)this.findViewById(R.id.buttonSetting);
        
        checkBoxSettingWifiShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		// Both password fields switch together between visible and masked input.
        		if(checkBoxSettingWifiShowPass.isChecked()) {
        			editTextSettingWifiPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        			editTextSettingDevPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        		} else {
        			editTextSettingWifiPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        			editTextSettingDevPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        		}
        	}
        });
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		stage = STAGE_SOURCE;
        		if(initSSID != null && !initSSID.equalsIgnoreCase("")) {
					// wifiAdmin exists by now because initWifi runs at the end of onCreate.
					int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID);
					wifiAdmin.connectWifi(initNetId);
				}
        		finish();
        	}
        });
        
        buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearchPressed = true;
				// Results come back as SCAN_RESULTS_AVAILABLE_ACTION in WifiStateReceiver, which
				// rebuilds both spinners.
				wifiAdmin.startScan();
			}
		});
             
        buttonSetting.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		String pass = editTextSettingWifiPass.getText().toString().trim();
        		// An empty password, including one made only of spaces, asks for confirmation
        		// first; the positive button takes the same path as a filled password.
        		if(pass == null || pass.length() < 1) {
        			showProceedDlg();
        		} else {
        			handleSettingWiFi();
        		}        		
        	}
        });
                
        apAdapter = new ApListAdapter(this, apList);
        spinnerWifiDevicesAps.setAdapter(apAdapter);
        devAdapter = new ApListAdapter(this, devList);
        spinnerWifiDevicesTargets.setAdapter(devAdapter);
        spinnerWifiDevicesAps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView,
					View arg1, int pos, long id) {
				ItemApInfo apInfo = (ItemApInfo)adapterView.getItemAtPosition(pos);
				if (apInfo != null){
					Lol.i(TAG, "您选择的SSID是：" + apInfo.getSsid());
					String sourceSSID = apInfo.getSsid();
					// Pre-fills the password last saved for this SSID by beReadyToConnDst.
					editTextSettingWifiPass.setText(MyPreference.getPassBySSID(sourceSSID));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        spinnerWifiDevicesTargets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView,
					View arg1, int pos, long id) {
				ItemApInfo apInfo = (ItemApInfo)adapterView.getItemAtPosition(pos);
				if (apInfo != null){
					Lol.i(TAG, "您选择的Dev SSID是：" + apInfo.getSsid());
					// Only camera targets need a device password; this row's visibility also
					// decides whether isValidedParam checks its length.
					if(apInfo.getSsid().contains(destCameraSSID)) {
						rlDevPass.setVisibility(View.VISIBLE);
					} else {
						rlDevPass.setVisibility(View.GONE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
        // Saved passwords load before any selection callback reads them. initWifi comes last so
        // that wifiAdmin exists before onStart takes the Wi-Fi lock.
        MyPreference.loadApPassPrefer(mContext);
        initWifi();
	}
	
	private void showProceedDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.settings_wifi_tips_pass_empty)
				.setCancelable(false)
				.setPositiveButton(R.string.utils_tips_submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								handleSettingWiFi();
							}
						})
				.setNegativeButton(R.string.utils_tips_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}
	
	/**
	 * Checks run in order and the first failure shows its toast and returns false. For example, in
	 * STAGE_DESTINATION the user gets the "source not ready" toast even when both lists are
	 * filled. The device password, when its row is visible, must be exactly 8 characters after
	 * trimming.
	 */
	private boolean isValidedParam(){
		boolean result = false;
		
		if(stage != STAGE_SOURCE){
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_src_notready);
		} else if(apList.size() < 1) {
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_src_empty);
		} else if(devList.size() < 1) {
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_dst_empty);
		} else if(rlDevPass.getVisibility() == View.VISIBLE && editTextSettingDevPass.getText().toString().trim().length() != 8) {
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_dst_pass);
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Saves the source password for this SSID and records the network the phone is on. It then
	 * replaces any saved configuration for the device SSID with a fresh open one, joins it, and
	 * arms a 10 second timeout. The join is completed in changeNetState, which sees CONNECTED
	 * while stage is STAGE_DESTINATION.
	 */
	private void beReadyToConnDst(){
		realDestSSID = ((ItemApInfo)spinnerWifiDevicesTargets.getSelectedItem()).getSsid();
		Lol.w(TAG, "realDestSSID：" + realDestSSID);
		ItemApInfo apInfo = (ItemApInfo)spinnerWifiDevicesAps.getSelectedItem();
		sourcePass = editTextSettingWifiPass.getText().toString().trim();
		MyPreference.setPassAndSSID(apInfo.getSsid(), sourcePass);
		MyPreference.saveApPassPrefer(mContext);
		
		if(wifiAdmin.isWifiContected(mContext) == 1) {
			// getSSID returns the name wrapped in quotes, so they are stripped before it is
			// compared or rejoined later.
			initSSID = wifiAdmin.getWifiInfo().getSSID().replace("\"", "");
		}
				
		int netId = wifiAdmin.getLiveNetIdBySSID(realDestSSID);
		// An old saved configuration for the same SSID is removed so that its settings cannot take
		// the place of the open configuration added next.
		if(netId != -1){
			wifiAdmin.removeNetwork(netId);
			Lol.i(TAG, "删除网络，网络ID：" + netId);
		}
		
		// open network without password
		WifiConfiguration wc = wifiAdmin.createWifiInfo(realDestSSID, "", 0);     
		netId = wifiAdmin.addNetwork(wc);
		Lol.i(TAG, "添加网络，网络ID：" + netId);
		if(netId == -1) {
			// addNetwork returned -1: TASK_CANCLE_WR returns to STAGE_SOURCE and re-enables the
			// buttons.
			sendHandleMsg(handler, TASK_CANCLE_WR, getString(R.string.settings_wifi_tips_dst_link_fail));
		} else {
			// Stage must change before connecting, or the CONNECTED broadcast would be handled as
			// a source connection.
			stage = STAGE_DESTINATION;
			wifiAdmin.connectWifi(netId);
			
			if(mTask4MonDelay != null) {
				mTask4MonDelay.cancel();
			}
			
			mTask4MonDelay = new Task4MonDelay();
			timer.schedule(mTask4MonDelay, 10000);
		}
	}
	
	/**
	 * A device already in App.devList goes straight to beReadyToConnDst. An unknown device is
	 * first registered with the server, and handleAppCmd continues the flow when the reply
	 * arrives.
	 */
	private void handleSettingWiFi(){
		if(isValidedParam()){
			stage = STAGE_WRSRV;
			ItemApInfo targetInfo = (ItemApInfo) spinnerWifiDevicesTargets.getSelectedItem();
			// For example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
			destMAC = targetInfo.getBssid().replace(":", "").trim().toUpperCase();
			Lol.w(TAG, "destMAC：" + destMAC);
			isInDevList = isMACInDevList(destMAC);

			if (!isInDevList) {
				// Registration needs the server, so an unreachable server puts stage back to
				// STAGE_SOURCE and nothing is sent.
				if (!App.netServices.isServerReachable()) {
					Utils.showToast(mContext,R.string.settings_wifi_tips_server_unreachable);
					stage = STAGE_SOURCE;
				} else {
					String dName = getString(R.string.settings_wifi_dev_name);
					String dPlace = getString(R.string.settings_wifi_dev_place);
					AppCmd0C appCmd0C = new AppCmd0C();
					// A reply of code 13 continues to beReadyToConnDst, while code 255 cancels.
					// With no reply within 15 seconds, TASK_TIMEOUT arrives while stage is still
					// STAGE_WRSRV.
					appCmd0C.send(destMAC, "", dName, dPlace, false);
					buttonSetting.setEnabled(false);
					buttonCancel.setEnabled(false);
					isSettingFinished = false;

					if (mTask4MonDelay != null) {
						mTask4MonDelay.cancel();
					}

					mTask4MonDelay = new Task4MonDelay();
					timer.schedule(mTask4MonDelay, 15000);
				}
			} else {
				// Known device: registration is skipped and the buttons are locked the same way
				// before joining its network.
				buttonSetting.setEnabled(false);
				buttonCancel.setEnabled(false);
				isSettingFinished = false;
				beReadyToConnDst();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The lock, the observer and the receiver are held only while the activity is visible.
		// Broadcasts or replies that arrive after onStop are not seen.
		wifiAdmin.creatWifiLock();
		wifiAdmin.acquireWifiLock();
		observerAppCmd.addToObservable();
		registerWiFiReceiver();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		wifiAdmin.releaseWifiLock();
		observerAppCmd.delFromObservable();
		unregisterWiFiReceiver();
    }
	
	
	/**
	 * The flag prevents registering twice; unregisterWiFiReceiver unregisters only if this flag is
	 * set.
	 */
	private void registerWiFiReceiver() {
		Lol.i(TAG, "正在注册WiFi服务...");
		if (!haveRegisteredWiFiReceiver) {
			mWifiStateReceiver = new WifiStateReceiver();
			IntentFilter wifiFilter = new IntentFilter();
			wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(mWifiStateReceiver, wifiFilter);
		}
		haveRegisteredWiFiReceiver = true;

	}

	private void unregisterWiFiReceiver() {
		Lol.i(TAG, "正在注销WiFi服务...");
		if (haveRegisteredWiFiReceiver)
			unregisterReceiver(mWifiStateReceiver);
		haveRegisteredWiFiReceiver = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity only when no setup is running.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && isSettingFinished) {
			finish();
		}
		
		return false;
	}
	
	/**
	 * WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the receiver registered in onStart gets
	 * the current state at once. If Wi-Fi is enabled, changeWifiState starts the first scan.
	 */
	private void initWifi() {
	    wifiAdmin = new WifiAdmin(mContext);
	    wifiAdmin.openWifi();
	}
	
	/**
	 * Rebuilds the source list from the latest scan and keeps the user's choice by BSSID. On the
	 * first build, it defaults to the access point the phone is connected to.
	 */
	public void makeListViewContent(){
		String srcBSSID = null;
		ArrayList<ItemApInfo> newList = wifiAdmin.getScanAp4ListView();
		
		if(apList.size() > 0) {
			Lol.i(TAG, "保存用户已经选择的SSID");
			// The selection must be read before clear empties the list backing the spinner.
			ItemApInfo srcAp = (ItemApInfo) spinnerWifiDevicesAps.getSelectedItem();
			srcBSSID = srcAp.getBssid();
		}
		
		apList.clear();
		
		if(newList.size() >= 1){
			// Used only when no earlier choice exists, and only if the connection reports a BSSID.
			if((srcBSSID == null || srcBSSID.length() < 1) && wifiAdmin.getWifiInfo()!= null && wifiAdmin.getWifiInfo().getBSSID() != null){
				Lol.i(TAG, "Spinner设置为目前连接着的AP的SSID");
				srcBSSID = wifiAdmin.getWifiInfo().getBSSID().replace("\"" , "");
			}
			
			// device access points are not offered as source networks
			Iterator<ItemApInfo> it = newList.iterator();
		    while(it.hasNext()) {
		    	ItemApInfo itemAp = it.next();
		       	if(itemAp.getSsid().equals(destinationSSID) || itemAp.getSsid().contains(destCameraSSID)){
		       		it.remove();
		       	}
		    }
			
			apList.addAll(newList);
			// Every matching index is selected in turn, so if a BSSID appears twice the last match
			// stays selected.
			if(srcBSSID != null && srcBSSID.length() > 1){
				Lol.i(TAG, "开始在apList中寻找SSID" + srcBSSID);
				for(int i = 0;i < newList.size(); i ++) {
					ItemApInfo itemAp = newList.get(i);
					if (itemAp.getBssid().equalsIgnoreCase(srcBSSID)) {
						Lol.i(TAG, "找到了SSID：" + srcBSSID + ", 并设置为选中项");
						spinnerWifiDevicesAps.setSelection(i);
					}
				}
			}
			
			// Notified in both branches so that a scan with no results leaves the spinner empty
			// rather than stale.
			apAdapter.notifyDataSetChanged();
		} else {
			apAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the device list from raw scan results, keeping only SSIDs that match destinationSSID
	 * exactly or contain destCameraSSID. The level comes from wifiAdmin.calculateSignalLevel with
	 * 101 steps. The previous choice is restored by BSSID as in makeListViewContent.
	 */
	public void makeDestinationApView() {
		String devBSSID = null;
		List<ScanResult> scanResult = wifiAdmin.getScanApLists();
		ArrayList<ItemApInfo> newList = new ArrayList<ItemApInfo>();
		
		if(devList.size() > 0) {
			Lol.i(TAG, "保存用户已经选择的SSID");
			ItemApInfo srcAp = (ItemApInfo) spinnerWifiDevicesTargets.getSelectedItem();
			devBSSID = srcAp.getBssid();
		}
		
		devList.clear();
		
		if(scanResult.size() >= 1){		
			Iterator<ScanResult> it = scanResult.iterator();
		    while(it.hasNext()) {
		    	ScanResult itemAp = it.next();
		       	if(itemAp.SSID.equals(destinationSSID) || itemAp.SSID.contains(destCameraSSID)){
		       		ItemApInfo itemDev = new ItemApInfo();
		       		itemDev.setSsid(itemAp.SSID);
		       		itemDev.setBssid(itemAp.BSSID);
		       		itemDev.setLelvel(wifiAdmin.calculateSignalLevel(itemAp.level, 101));
		       		newList.add(itemDev);
		       	}
		    }

			devList.addAll(newList);
			if(devBSSID != null && devBSSID.length() > 1){
				Lol.i(TAG, "开始在devList中寻找SSID" + devBSSID);
				for(int i = 0;i < newList.size(); i ++) {
					ItemApInfo itemAp = newList.get(i);
					if (itemAp.getBssid().equalsIgnoreCase(devBSSID)) {
						Lol.i(TAG, "找到了SSID：" + devBSSID + ", 并设置为选中项");
						spinnerWifiDevicesTargets.setSelection(i);
					}
				}
			}
			
			devAdapter.notifyDataSetChanged();
		} else {
			devAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The same broadcast means different things by stage. CONNECTED in SOURCE ends a setup once
	 * the server is reachable, and CONNECTED in DESTINATION starts sending settings to the device.
	 */
	private void changeNetState(NetworkInfo.DetailedState aState) {
		if (aState == NetworkInfo.DetailedState.SCANNING) {
			Lol.i(TAG, "DetailedState.SCANNING");
		} else if (aState == NetworkInfo.DetailedState.CONNECTING) {
			Lol.i(TAG, "DetailedState.CONNECTING");
		} else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			Lol.i(TAG, "DetailedState.OBTAINING_IPADDR");
			textViewStatus.setText(R.string.settings_wifi_tips_obtaining_ip);
		} else if (aState == NetworkInfo.DetailedState.CONNECTED) {
			textViewStatus.setText(R.string.settings_wifi_tips_connected);
			switch (stage) {
			case STAGE_WIFI_STATUS:
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_WIFI_STATUS");
				break;
			case STAGE_SOURCE:				
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_SOURCE");
				textViewStatus.setText(R.string.settings_wifi_tips_connected_src);
				// Checks server reachability up to 10 times, one second apart; Task4CheckNet then
				// sends TASK_QUIT, which cancels the timeout and unlocks the buttons.
				runTimes = 10;
				handler.post(task4CheckNet);
				break;
			case STAGE_DESTINATION:
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_DESTINATION");
				textViewStatus.setText(R.string.settings_wifi_tips_connected_dst);
				// The join succeeded, so the 10 second join timeout from beReadyToConnDst is
				// cancelled.
				if (mTask4MonDelay != null)
					mTask4MonDelay.cancel();
				
				if(realDestSSID.contains(destCameraSSID)) {
					new Thread(taskCamera).start();
				} else {
					// The retry counter is shared by all RunUDP threads and must start from zero
					// for each destination connection.
					udpHasRetryTimes = 0;	
					Thread t = new Thread(new RunUDP());
					t.start();
				}
				break;
			}
		} else if (aState == NetworkInfo.DetailedState.DISCONNECTING) {
			Lol.i(TAG, "DetailedState.DISCONNECTING");
		} else if (aState == NetworkInfo.DetailedState.DISCONNECTED) {
			Lol.i(TAG, "DetailedState.DISCONNECTTED");
			textViewStatus.setText(R.string.settings_wifi_tips_disconnected);
			switch (stage) {
			case STAGE_WIFI_STATUS:
				break;
			case STAGE_SOURCE:				
				Lol.i(TAG, "DetailedState.DISCONNECTTED, STAGE_SOURCE");
				break;
			case STAGE_DESTINATION:
				Lol.i(TAG, "DetailedState.DISCONNECTTED, STAGE_DESTINATION");
				textViewStatus.setText(R.string.settings_wifi_tips_disconnected_dst);
				// Re-enables the device network without disabling the others, so the system may
				// rejoin it; the join timeout still running ends the attempt if it does not.
				wifiAdmin.getWifiManager().enableNetwork(wifiAdmin.getLiveNetIdBySSID(realDestSSID), false);
				break;
			}
		} else if (aState == NetworkInfo.DetailedState.FAILED) {
			Lol.i(TAG, "DetailedState.FAILED");
			textViewStatus.setText(R.string.settings_wifi_tips_failed);
			// A failure in any stage unlocks both buttons.
			buttonSetting.setEnabled(true);
			buttonCancel.setEnabled(true);			
			switch (stage) {
			case STAGE_WIFI_STATUS:
				break;
			case STAGE_SOURCE:				
				Lol.i(TAG, "DetailedState.FAILED, STAGE_SOURCE");
				break;
			case STAGE_DESTINATION:
				Lol.i(TAG, "DetailedState.FAILED, STAGE_DESTINATION");
				textViewStatus.setText(R.string.settings_wifi_tips_failed_dst);
				wifiAdmin.getWifiManager().enableNetwork(wifiAdmin.getLiveNetIdBySSID(realDestSSID), false);
				break;
			}
		}
	}
	
	private void changeWifiState(int wifiState) {
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			Lol.i(TAG, "WifiManager.WIFI_STATE_DISABLING");
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			Lol.i(TAG, "WifiManager.WIFI_STATE_DISABLED, Trying to Enbable it!");
			textViewStatus.setText(R.string.settings_wifi_tips_state_disabled);
			wifiAdmin.openWifi();
			// Wi-Fi was turned off, so it is turned back on and the flow waits for
			// WIFI_STATE_ENABLED.
			stage = STAGE_WIFI_STATUS;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			Lol.i(TAG, "WifiManager.WIFI_STATE_ENABLING");
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			Lol.i(TAG, "WifiManager.WIFI_STATE_ENABLED");
			textViewStatus.setText(R.string.settings_wifi_tips_state_enabled);
			
			// Ready to pick a source; the scan is flagged as requested so that its results rebuild
			// the lists.
			stage = STAGE_SOURCE;
			isSearchPressed = true;
			wifiAdmin.startScan();				
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			Lol.i(TAG, "WifiManager.WIFI_STATE_UNKNOWN, Trying to disable it!");
			textViewStatus.setText(R.string.settings_wifi_tips_state_unknow);
			stage = STAGE_WIFI_STATUS;
			// From an unknown state Wi-Fi is closed; the DISABLED broadcast that follows turns it
			// back on.
			wifiAdmin.closeWifi();
			break;
		}
	}
	
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Each intent carries one action, so at most one of these blocks runs.
			if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if(!isSearchPressed)
					return;
				isSearchPressed = false;
				wifiAdmin.makeScanResults();
				makeListViewContent();
				makeDestinationApView();
			}
			if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
				changeWifiState(wifiState);
			}
			if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo.DetailedState state = ((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getDetailedState();
				changeNetState(state);
			}
		}
	}
	
	/**
	 * The camera calls block, so they run off the UI thread; the short pause comes after the
	 * CONNECTED broadcast and before the first call.
	 */
	private Runnable taskCamera = new Runnable(){
		public void run(){
			SystemClock.sleep(500);
			RunSetupCamera();
		}
	};
	
	/**
	 * Reads the camera's settings first, because setcamSetInfo needs the cid read here, then
	 * writes the new ones. Every outcome is posted as TASK_FAILURE or TASK_SUCCESS, and handler
	 * then rejoins the original network.
	 */
	private void RunSetupCamera(){
		//step1 get caminfo
		if(!getcamSetInfo()){
			sendHandleMsg(handler, TASK_FAILURE, getString(R.string.str_ui_get_param_err));
			return;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//step2 set caminfo
		if(!setcamSetInfo()){
			sendHandleMsg(handler, TASK_FAILURE, getString(R.string.str_ui_camera_set_fail));
		} else {
			sendHandleMsg(handler, TASK_SUCCESS, getString(R.string.str_ui_camera_set_ok));
		}
	}
	
	/**
	 * A positive return from getCamInfo means the 768 byte buffer holds data, which is parsed into
	 * net.camInfo. Any exception while parsing is logged and the result stays false.
	 */
	private boolean getcamSetInfo(){
		boolean result = false;
		byte[] param = new byte[768];
		
		if (net.getCamInfo(param) > 0) {
			try {
				if (!net.camInfo.byteArrayToClassMember(param)) {
					Lol.w(TAG, "getcamSetInfo获取失败，cid：？？？");
				} else {
					cid = net.camInfo.cid;
					Lol.e(TAG, "getcamSetInfo获取成功，cid：" + cid);
					result = true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Fills net.camInfo with the chosen source network, its password, the cid and the device
	 * password, then serializes and sends it. On serialization failure it only shows a message and
	 * returns false.
	 */
	private boolean setcamSetInfo(){
		boolean result = false;
		byte[] param = new byte[768];
		ItemApInfo apInfo = (ItemApInfo)spinnerWifiDevicesAps.getSelectedItem();
		
		//准备数据
		net.camInfo.dhcp = "0";
		net.camInfo.ssid =apInfo.getSsid();
		net.camInfo.keyFromat = "1";
		net.camInfo.keyIdx="0";
		net.camInfo.key = sourcePass;
		net.camInfo.cid = cid;
		
		// device password is padded with spaces to 8 characters
		String pwd = editTextSettingDevPass.getText().toString();
		// A short password is padded to exactly 8: "abc" plus 9 spaces, cut at 8, is "abc"
		// followed by 5 spaces.
		if(pwd.length() < 8) {
			pwd = pwd + "         ";
			net.camInfo.pwd = pwd.substring(0, 8);
		} else {
			net.camInfo.pwd = pwd;			
		}
		net.camInfo.ip = "192.168.2.1";
		net.camInfo.mask = "255.255.255.0"; 
		net.camInfo.gateway = "192.168.2.1"; 
		net.camInfo.dns = "192.168.2.1";
		
		// Key types 1 and 2 are chosen again by key length: a 13 character key gives 2 and a 5
		// character key gives 1. Any other key type passes through unchanged.
		byte select = (byte) apInfo.getKeytype();
		if(select == 1 || select == 2) {
			if(net.camInfo.key.length() > 10){
				select = 2;
			} else {
				select = 1;
			}
		}
		
		net.camInfo.encry = select + "";
		net.camInfo.srvURL = "www.camserver.example";	
		Lol.e(TAG, "ssid:"+net.camInfo.ssid+",net.camInfo.encry:"+net.camInfo.encry+",cid:"+net.camInfo.cid);
		if(!net.camInfo.classMemberToByteArray(param)){
			sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.str_ui_input_err));
		} else {
			if (net.setCamInfo(param) == 1) {
				Lol.w(TAG, "设置摄像机参数执行成功！");
				result = true;
			} else {
				Lol.e(TAG, "设置摄像机参数执行失败！");
				result = false;
			}
			
			// The camera is recorded in App.camList whenever serialization succeeded, whether or
			// not setCamInfo returned 1. Its id uses the same "00" plus MAC form that
			// isMACInDevList compares against.
			UnSyncCam usc = new UnSyncCam();
			usc.setId("00"+destMAC);
			usc.setSn(cid);
			usc.setPwd(pwd);
			if(App.camList == null){
				App.camList = new ArrayList<UnSyncCam>();
			}
			App.camList.add(usc);
		}
		return result;
	}
	
	/**
	 * Created on the UI thread, so worker threads and the timer change views only through it;
	 * every message's text also goes to the status line.
	 */
	private final Handler handler = new Handler(){
	     public void handleMessage(Message msg) {
	          super.handleMessage(msg);
	          Lol.i(TAG, (String)msg.obj);
	          textViewStatus.setText((String)msg.obj);
	          switch(msg.what){
					case TASK_FAILURE:
					case TASK_SUCCESS:
						Utils.showToast(mContext, (String)msg.obj);
						// Rejoining the original network arms a 30 second timeout. A CONNECTED
						// broadcast leads to Task4CheckNet and then TASK_QUIT, which cancels it.
						// Otherwise the timeout arrives in STAGE_SOURCE and unlocks the buttons.
						stage = STAGE_SOURCE;
						if(initSSID != null && !initSSID.equalsIgnoreCase("")) {
							int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID);
							Lol.i(TAG, "initSSID:" + initSSID);
							Lol.i(TAG, "initNetId:" + initNetId);
							wifiAdmin.connectWifi(initNetId);
							
							if (mTask4MonDelay != null)
								mTask4MonDelay.cancel();
							mTask4MonDelay = new Task4MonDelay();
							timer.schedule(mTask4MonDelay, 30000);
						} else {
							// No original network was recorded, so the phone disconnects and the
							// setup ends here.
							wifiAdmin.getWifiManager().disconnect();
							buttonSetting.setEnabled(true);
							buttonCancel.setEnabled(true);
							isSettingFinished = true;
						}
						break;
					case TASK_CANCLE_WR:
						stage = STAGE_SOURCE;
						buttonSetting.setEnabled(true);
						buttonCancel.setEnabled(true);
						isSettingFinished = true;
						Utils.showToast(mContext, (String)msg.obj);
						break;
					case TASK_SHOW_MSG:
						Utils.showToast(mContext, (String)msg.obj);
						break;	
					// Reads the timeout by stage. WRSRV means the server did not answer within 15
					// seconds, and SOURCE means rejoining the original network took over 30
					// seconds. Any other stage means the device network was not joined within 10
					// seconds, so the phone returns to the original network.
					case TASK_TIMEOUT:
						if(stage == STAGE_WRSRV) {
							stage = STAGE_SOURCE;
							buttonSetting.setEnabled(true);
							buttonCancel.setEnabled(true);
							isSettingFinished = true;
							Utils.showToast(mContext, R.string.settings_wifi_tips_adddev_timeout);
							// Also drops any pending reachability check so that it cannot post
							// TASK_QUIT later.
							handler.removeCallbacks(task4CheckNet);
						} else if(stage == STAGE_SOURCE){
							buttonSetting.setEnabled(true);
							buttonCancel.setEnabled(true);
							isSettingFinished = true;
							Utils.showToast(mContext, R.string.settings_wifi_tips_src_timeout_conn);
						} else {
							stage = STAGE_SOURCE;
							if(initSSID != null && !initSSID.equalsIgnoreCase("")) {
								int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID);
								Lol.i(TAG, "initSSID:" + initSSID);
								Lol.i(TAG, "initNetId:" + initNetId);
								wifiAdmin.connectWifi(initNetId);
							} else {
								wifiAdmin.getWifiManager().disconnect();
								buttonSetting.setEnabled(true);
								buttonCancel.setEnabled(true);
								isSettingFinished = true;
							}
						}
						break;
					// Ends a setup after the phone is back on a source network, whether or not the
					// server became reachable.
					case TASK_QUIT:
						if (mTask4MonDelay != null) {
							mTask4MonDelay.cancel();
						}
						buttonSetting.setEnabled(true);
						buttonCancel.setEnabled(true);
						isSettingFinished = true;
						break;
				}
	     }
	
	};
	
	/**
	 * Holds the App.devList lock while iterating. "AABBCCDDEEFF" matches a device id of
	 * "00aabbccddeeff", since the comparison ignores case and trims the id.
	 */
	public boolean isMACInDevList(String mac){
		boolean result = false;
		
		synchronized (App.devList) {
			Iterator<Devices> itDev = App.devList.iterator();
			while (itDev.hasNext()) {
				Devices d = itDev.next();
				String itemMac = d.getId().trim();
				Lol.i(TAG, "itemMac: " + itemMac + ",  mac: 00" + mac);
				if (itemMac.equalsIgnoreCase("00"+mac)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Code 13 is the registration reply. If it succeeds, the device may also be added to
	 * favorites, but only when its type allows it and there are fewer than 10 favorites; the new
	 * entry gets the highest order plus one. The flow then moves on to the device network whatever
	 * the result was.
	 */
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
	    Lol.i(TAG, "Activity 收到AppCmd " + cmdCode);
	    if(cmdCode == 13){
	    	AppCmd0D appCmd0D = (AppCmd0D)appProtocal;
	    	boolean result = appCmd0D.getAppCmdJson0D().isResult();
	    	
	    	if (mTask4MonDelay != null) 
				mTask4MonDelay.cancel();
	    	
	    	if(result){
				synchronized (App.favorList) {
					Devices dev = appCmd0D.getAppCmdJson0D().getInfo();
					if (!CvMapping.ShoudNotInFavor(dev.getType())) {
						if (App.favorList.size() < 10) {
							AppCmd26 appCmd26 = new AppCmd26();
							appCmd26.send(dev.getId(), Utils.getMaxOrderInFavors()+ 1);
						}
					}
				}
	    	}
	    	
	    	beReadyToConnDst();
    	}
	    
	  	// Code 255 is an error reply; its code is mapped to a message string, and TASK_CANCLE_WR
	  	// unlocks the UI.
	  	if(cmdCode == 255){
	  		int errCode = ((AppCmdFF)appProtocal).getAppCmdJsonFF().getCode();
	  		if (mTask4MonDelay != null) 
				mTask4MonDelay.cancel();
	  		sendHandleMsg(handler, TASK_CANCLE_WR, getString(CvMapping.getResIdByIdx(errCode)));
		}
	}
	
	/**
	 * Posted to handler, so each check runs on the UI thread. Starting from runTimes 10, it makes
	 * up to 10 checks with 1 second gaps before giving up with TASK_QUIT.
	 */
	public class Task4CheckNet implements Runnable {
		@Override
		public void run() {
			if(App.netServices.isServerReachable()){
				sendHandleMsg(handler, TASK_QUIT, "");
				Lol.i(TAG, "到服务器的连接：成功！");
			} else {
				Lol.w(TAG, "到服务器的连接：未连接！");
				runTimes --;
				if(runTimes > 0) {
					handler.postDelayed(task4CheckNet, 1000);
				} else {
					sendHandleMsg(handler, TASK_QUIT, "");
				}
			}
		}
	}
	
	Task4CheckNet task4CheckNet = new Task4CheckNet();
	
	/**
	 * Builds a fresh Message each time, so it can be called from the timer and from worker
	 * threads.
	 */
	private void sendHandleMsg(Handler h, int what, String amsg){
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}
	
	/**
	 * A reply that cannot be decoded gives the "exception" text. A command 1 reply with result 1
	 * gives success, and any other result gives failure. Other command codes return an empty
	 * string.
	 */
	private String getDevConfCmdResult(byte[] buff){
		String msg = "";
		Lol.i(TAG, "Activity 收到数据字节长度:" + buff.length);
		DevConfProtocal devProtocal = DevConfProtocal.decomposeProto(buff);
		if(devProtocal == null) {
			msg = getString(R.string.settings_wifi_tips_conf_res_exp);
		}else {
			int cmdCode = devProtocal.getCmdCodeInt();
			if(cmdCode == 1) {
				Lol.i(TAG, "Activity 收到配置结果指令DevConfCmdNo01!");
				int result = ((DevConfCmdNo01)devProtocal).getResultInt();
				if(result == 1) {
					msg = getString(R.string.settings_wifi_tips_conf_success);
				} else {
					msg = getString(R.string.settings_wifi_tips_conf_failed);
				}
			}
		}
		
		return msg;
	}
	
	/**
	 * Each attempt increments the shared counter and each failed attempt starts a new thread after
	 * one second. With a limit of 4, attempts 1 to 3 send and the fourth reports TASK_FAILURE.
	 */
	public class RunUDP implements Runnable {
		int udpInterval = 1000;
		
		@Override
		public void run(){
			udpHasRetryTimes ++;
			if(udpHasRetryTimes >= retryTimesLimit){
				sendHandleMsg(handler, TASK_FAILURE, getString(R.string.settings_wifi_tips_udp_conf_failed));				
			} else {
				UdpWiFiClient uc = new UdpWiFiClient();						
				if(uc.getDs() == null){
					sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_wifi_tips_udp_conn_failed));
					SystemClock.sleep(udpInterval);
					Thread t = new Thread(new RunUDP());
					t.start();
				} else {
					DevConfCmdNo00 devCmd00 = new DevConfCmdNo00();
					ItemApInfo apInfo = (ItemApInfo)spinnerWifiDevicesAps.getSelectedItem();
					devCmd00.setParams(apInfo.getSsid(), sourcePass);
					sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_wifi_tips_udp_sending));				
					if(!uc.settingDev(devCmd00.composeProto())){
						if(uc.getE() instanceof SocketTimeoutException){
			    	    	sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_wifi_tips_udp_read_timeout));
			    	    	SystemClock.sleep(udpInterval);
							Thread t = new Thread(new RunUDP());
							t.start();
			          	} else if(uc.getE() instanceof IOException){
			      			sendHandleMsg(handler, TASK_SHOW_MSG, getString(R.string.settings_wifi_tips_udp_read_except));
			      			SystemClock.sleep(udpInterval);
							Thread t = new Thread(new RunUDP());
							t.start();
			      		} else {
			      			SystemClock.sleep(udpInterval);
			      			Lol.e(TAG, "向设备发送数据发生其他UDP Socket异常: " + uc.getE().toString());
			      			Thread t = new Thread(new RunUDP());
			    	    	t.start();
			      		}
					} else {
						// The reply is decoded into the status text, and TASK_SUCCESS starts the
						// return to the original network.
						sendHandleMsg(handler, TASK_SUCCESS, getDevConfCmdResult(uc.getResult()));
						if(uc.getDs() != null)
				    		uc.getDs().close();
					}
				}				
			}
		}
	}
	/**
	 * Shared by every RunUDP thread and reset in changeNetState before the first attempt.
	 */
	int udpHasRetryTimes = 0;
	int retryTimesLimit = 4;
}
