/*
 * Configures a device that broadcasts its own access point (SSID destinationSSID) to join an
 * access point the user picks from a scan. Wi-Fi broadcasts move a stage field from
 * STAGE_WIFI_STATUS to STAGE_SOURCE once Wi-Fi is on, and a scan fills two spinners: ordinary
 * access points and the device's access points. The setting button saves the password, switches
 * the phone to the device network and enters STAGE_DESTINATION. A CONNECTED broadcast in that
 * stage starts RunUDP, which sends the SSID and password over UDP and retries on new threads.
 * Results and the 10-second Task4MonDelay timeouts come back through handler on the UI thread,
 * which reconnects the network that was live before and returns to STAGE_SOURCE.
 */
package com.soltera.activity;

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

public class SettingWiFiActivity extends Activity implements ObserverAppCmd.OnAppCmdRecieved {

	/**
	 * Orders ItemApInfo entries by descending level: levels 80 and 40 compare as -1, so 80 sorts
	 * first; equal levels compare as 0.
	 */
	public static Comparator compByLevel = new Comparator() {
		@Override
		public int compare(Object d1, Object d2) {
			ItemApInfo i1 = (ItemApInfo) d1;
			ItemApInfo i2 = (ItemApInfo) d2;

			return (i1.getLelvel() > i2.getLelvel()) ? -1
					: ((i1.getLelvel() == i2.getLelvel()) ? 0 : 1);
		}
	};

	private String TAG = "SettingWiFiActivity";
	private Context mContext;
	private ObserverAppCmd observerAppCmd;

	/**
	 * Message codes for handler: TASK_SUCCESS and TASK_FAILURE end an attempt, TASK_TIMEOUT comes
	 * from Task4MonDelay, TASK_GENERAL only updates the status text and TASK_SHOW_MSG also shows a
	 * toast.
	 */
	private static final int TASK_SUCCESS = 1;
	private static final int TASK_FAILURE = 0;
	private static final int TASK_GENERAL = 2;
	private static final int TASK_TIMEOUT = 3;
	private static final int TASK_REFRESH_LIST = 10;
	private static final int TASK_SHOW_MSG = 11;

	/**
	 * Daemon timer that runs Task4MonDelay on its own thread; the task only posts to handler, so
	 * all view changes still happen on the main thread.
	 */
	private Timer timer = new Timer(true);
	/**
	 * The one pending timeout. Every scheduling point cancels it and creates a new instance,
	 * because a TimerTask that was already scheduled or cancelled cannot be scheduled again.
	 */
	private Task4MonDelay mTask4MonDelay;

	private CheckBox checkBoxSettingWifiShowPass;
	private EditText editTextSettingWifiPass;
	private Spinner spinnerWifiDevicesAps;
	private Spinner spinnerWifiDevicesTargets;
	/**
	 * apList holds scanned access points other than destinationSSID and backs the source spinner;
	 * devList holds only destinationSSID entries and backs the target spinner. Both are refilled
	 * in place so the adapters built on them stay valid.
	 */
	private ArrayList<ItemApInfo> apList = new ArrayList<ItemApInfo>();
	private ArrayList<ItemApInfo> devList = new ArrayList<ItemApInfo>();
	private ApListAdapter apAdapter;
	private ApListAdapter devAdapter;

	private Button buttonCancel;

	/**
	 * SSID the phone was on when an attempt began, without quotes; null or empty means there is
	 * nothing to reconnect to afterwards. It is only overwritten when a connected network is
	 * found, so otherwise it keeps the previous attempt's value.
	 */
	private String initSSID = "";
	private String sourcePass = ""; // 源设备的密码
	/**
	 * Scan entries with this SSID go only to devList, and its saved configuration is replaced
	 * before each attempt.
	 */
	private String destinationSSID = "wifino1"; // 目标设备的缺省SSID
	private WifiAdmin wifiAdmin = null;
	private BroadcastReceiver mWifiStateReceiver;
	private boolean haveRegisteredWiFiReceiver = false;
	/**
	 * Set just before a scan is started here; scan-result broadcasts are ignored while it is
	 * false, and the first one handled clears it.
	 */
	private boolean isSearchPressed = false;
	private TextView textViewStatus;
	private Button buttonSetting;
	/**
	 * False while an attempt is running; the back key only closes the screen when it is true.
	 */
	private boolean isSettingFinished = true;

	/**
	 * STAGE_WIFI_STATUS until Wi-Fi reports enabled, STAGE_SOURCE when an attempt may start,
	 * STAGE_DESTINATION while joining or talking to the device network. The CONNECTED,
	 * DISCONNECTED and timeout handling all branch on this value.
	 */
	private static final int STAGE_WIFI_STATUS = 0;
	private static final int STAGE_SOURCE = 1;
	private static final int STAGE_DESTINATION = 2;

	private int stage = STAGE_WIFI_STATUS;

	/**
	 * Runs on the main thread for every message from RunUDP and Task4MonDelay; msg.obj must be a
	 * String because it is logged and shown in textViewStatus for each code.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Lol.i(TAG, (String) msg.obj);
			textViewStatus.setText((String) msg.obj);
			switch (msg.what) {
			case TASK_SUCCESS:
			case TASK_FAILURE:
				Utils.showToast(mContext, (String) msg.obj);
				// Leaving STAGE_DESTINATION first means the CONNECTED broadcast for the original
				// network re-enables the buttons, and the timeout scheduled below takes the
				// STAGE_SOURCE branch.
				stage = STAGE_SOURCE;

				// With no original network there is nothing to wait for, so the phone drops the
				// device network and the buttons return at once.
				if (initSSID == null || initSSID.equalsIgnoreCase("")) {
					wifiAdmin.getWifiManager().disconnect();
					buttonSetting.setEnabled(true);
					buttonCancel.setEnabled(true);

					isSettingFinished = true;
				} else {
					// 设置完毕之后要连接初始时的SSID
					int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID); // 用于保存初始网络，便于用完后进行切换
					Lol.i(TAG, "initSSID:" + initSSID);
					Lol.i(TAG, "initNetId:" + initNetId);
					wifiAdmin.connectWifi(initNetId);

					if (mTask4MonDelay != null) {
						mTask4MonDelay.cancel();
					}
					// Guard for the reconnection: if no CONNECTED in STAGE_SOURCE cancels it
					// within 10 seconds, TASK_TIMEOUT re-enables the buttons and shows the timeout
					// toast.
					mTask4MonDelay = new Task4MonDelay();
					timer.schedule(mTask4MonDelay, 10 * 1000);
				}
				break;
			case TASK_GENERAL:
				break;
			case TASK_SHOW_MSG:
				Utils.showToast(mContext, (String) msg.obj);
				break;
			case TASK_TIMEOUT:
				// In STAGE_SOURCE the timeout is the reconnect guard; otherwise the device network
				// gave no usable link in 10 seconds, so the attempt is dropped and the original
				// network restored without a new guard.
				if (stage == STAGE_SOURCE) {
					buttonSetting.setEnabled(true);
					buttonCancel.setEnabled(true);
					isSettingFinished = true;
					Utils.showToast(mContext,
							R.string.settings_wifi_tips_src_timeout_conn);
				} else {
					stage = STAGE_SOURCE;

					if (initSSID == null || initSSID.equalsIgnoreCase("")) {
						wifiAdmin.getWifiManager().disconnect();

						buttonSetting.setEnabled(true);
						buttonCancel.setEnabled(true);

						isSettingFinished = true;

					} else {
						// 设置完毕之后要连接初始时的SSID
						int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID); // 用于保存初始网络，便于用完后进行切换
						Lol.i(TAG, "initSSID:" + initSSID);
						Lol.i(TAG, "initNetId:" + initNetId);
						wifiAdmin.connectWifi(initNetId);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds views and listeners, loads saved passwords and creates wifiAdmin; onStart uses
	 * wifiAdmin, so initWifi must stay in this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lol.i(TAG, TAG + ".onCreate");

		setContentView(R.layout.layout_setting_wifi);

		mContext = this;
		App.addActivity(this);

		// The observer is attached to the observable only between onStart and onStop.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		checkBoxSettingWifiShowPass = (CheckBox) this
				.findViewById(R.id.checkBoxSettingWifiShowPass);
		editTextSettingWifiPass = (EditText) this
				.findViewById(R.id.editTextSettingWifiPass);
		spinnerWifiDevicesAps = (Spinner) this
				.findViewById(R.id.spinnerWifiDevicesAps);
		spinnerWifiDevicesTargets = (Spinner) this
				.findViewById(R.id.spinnerWifiDevicesTargets);
		textViewStatus = (TextView) this.findViewById(R.id.textViewStatus);
		buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
		Button buttonSearch = (Button) this.findViewById(R.id.buttonSearch);
		buttonSetting = (Button) this.findViewById(R.id.buttonSetting);

		checkBoxSettingWifiShowPass
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Changing the input type switches the field between masked and plain text
						// while keeping its content.
						if (checkBoxSettingWifiShowPass.isChecked()) {
							editTextSettingWifiPass
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							editTextSettingWifiPass
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		buttonCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the count to the limit makes the next RunUDP run stop with TASK_FAILURE
				// instead of sending again.
				udpHasRetryTimes = retryTimesLimit;
				stage = STAGE_SOURCE;
				if (initSSID == null || initSSID.equalsIgnoreCase("")) {
					// 没有初始网络，无需重连
				} else {
					// 设置完毕之后要连接初始时的设备
					int initNetId = wifiAdmin.getLiveNetIdBySSID(initSSID); // 用于保存初始网络，便于用完后进行切换
					wifiAdmin.connectWifi(initNetId);
				}

				finish();
			}
		});

		buttonSearch.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the scan as started here so WifiStateReceiver processes its results.
				isSearchPressed = true;
				wifiAdmin.startScan();
			}
		});

		buttonSetting.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = editTextSettingWifiPass.getText().toString()
						.trim();
				// An empty password is allowed, but only after the user confirms it in
				// showProceedDlg.
				if (pass == null || pass.length() < 1) {
					showProceedDlg();
					return;
				}
				handleSettingWiFi();
			}
		});

		// The adapters wrap the shared list objects, so the later clear, addAll and
		// notifyDataSetChanged calls update the spinners.
		apAdapter = new ApListAdapter(this, apList);
		spinnerWifiDevicesAps.setAdapter(apAdapter);
		devAdapter = new ApListAdapter(this, devList);
		spinnerWifiDevicesTargets.setAdapter(devAdapter);
		spinnerWifiDevicesAps
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View arg1, int pos, long id) {
						// Fills the password field with the one saved for the chosen SSID, so a
						// network used before needs no retyping.
						ItemApInfo apInfo = (ItemApInfo) adapterView
								.getItemAtPosition(pos);
						if (null != apInfo) {// 更新页面信息
							Lol.i(TAG, "您选择的SSID是：" + apInfo.getSsid());

							String sourceSSID = apInfo.getSsid();
							editTextSettingWifiPass
									.setText(MyPreference
											.getPassBySSID(sourceSSID));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		
		// Saved passwords are loaded here so they can be looked up when the first scan selects an
		// access point.
		MyPreference.loadApPassPrefer(mContext);
		initWifi();

	}

	/**
	 * Confirms going on with an empty password; the positive button runs handleSettingWiFi and the
	 * negative one only closes the dialog.
	 */
	private void showProceedDlg() {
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
	 * Starts one attempt. It needs STAGE_SOURCE and both lists non-empty, registers an unknown
	 * target with the server, saves the password, remembers the current network, then replaces the
	 * device network configuration and connects; changeNetState continues once CONNECTED arrives.
	 */
	private void handleSettingWiFi() {
		String dName = getString(R.string.settings_wifi_dev_name);
		String dPlace = getString(R.string.settings_wifi_dev_place);

		if (stage != STAGE_SOURCE) {
			Utils.showToastShort(mContext,
					R.string.settings_wifi_tips_src_notready);

		} else if (apList.size() < 1) {
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_src_empty);

		} else if (devList.size() < 1) {
			Utils.showToastShort(mContext, R.string.settings_wifi_tips_dst_empty);

		} else {
			ItemApInfo targetInfo = (ItemApInfo) spinnerWifiDevicesTargets
					.getSelectedItem();

			// Turns the target BSSID into the MAC form compared with server ids:
			// "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
			String dMac = targetInfo.getBssid().replace(":", "").trim()
					.toUpperCase();
			// AppCmd0C is sent only for a device not yet in App.devList and only when the server
			// is reachable; otherwise the attempt goes on without it.
			if (!isMACInDevList(dMac)) {
				if (!App.netServices.isServerReachable()) {
					Utils.showToast(mContext,
							R.string.settings_wifi_tips_server_unreachable);
				} else {
					new AppCmd0C().send(dMac, "", dName, dPlace, false);
					// Blocks the calling thread for 2 seconds after the send, before the phone
					// leaves the current network.
					SystemClock.sleep(2 * 1000);
				}
			}

			ItemApInfo apInfo = (ItemApInfo) spinnerWifiDevicesAps
					.getSelectedItem();
			sourcePass = editTextSettingWifiPass.getText().toString().trim();

			// 保存用户在此AP上的密码，便于第二次连接此网络时自动输入
			MyPreference.setPassAndSSID(apInfo.getSsid(),
					sourcePass);
			MyPreference.saveApPassPrefer(mContext);

			// 保存初始网络，便于用完后进行切换
			if (wifiAdmin.isWifiContected(mContext) == 1) {
				// Android reports SSIDs in quotes, so "\"MyAP\"" becomes "MyAP", the form later
				// passed to getLiveNetIdBySSID.
				initSSID = wifiAdmin.getWifiInfo().getSSID().replace("\"", "");
			}

			// Any saved configuration for the device SSID is removed first, so only the one added
			// next is used.
			int netId = wifiAdmin.getLiveNetIdBySSID(destinationSSID);
			if (netId != -1) {
				wifiAdmin.removeNetwork(netId);
				Lol.i(TAG, "删除网络，网络ID：" + netId);
			}
			WifiConfiguration wc = wifiAdmin.createWifiInfo(destinationSSID,
					"", 0);
			netId = wifiAdmin.addNetwork(wc);
			Lol.i(TAG, "添加网络，网络ID：" + netId);

			// A netId of -1 means the configuration was not added; stage stays STAGE_SOURCE so the
			// user can try again.
			if (netId == -1) {
				Utils.showToastShort(mContext,
						R.string.settings_wifi_tips_dst_link_fail);
			} else {
				// The stage is set before connecting because the CONNECTED broadcast reads it to
				// decide whether to start RunUDP.
				stage = STAGE_DESTINATION;
				wifiAdmin.connectWifi(netId);

				buttonSetting.setEnabled(false);
				buttonCancel.setEnabled(false);
				isSettingFinished = false;

				if (mTask4MonDelay != null) {
					mTask4MonDelay.cancel();
				}
				mTask4MonDelay = new Task4MonDelay();
				// If CONNECTED does not cancel this within 10 seconds, TASK_TIMEOUT in
				// STAGE_DESTINATION ends the attempt and restores the original network.
				timer.schedule(mTask4MonDelay, 10 * 1000);
			}
		}

	}

	/**
	 * Holds a Wi-Fi lock and listens to server commands and Wi-Fi broadcasts only while visible;
	 * onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.removeActivity(this);
	}

	/**
	 * 注册WiFi服务
	 */
	private void registerWiFiReceiver() {
		Lol.i(TAG, "正在注册WiFi服务...");
		// The flag keeps the receiver from being registered twice; unregisterWiFiReceiver clears
		// it.
		if (!haveRegisteredWiFiReceiver) {
			mWifiStateReceiver = new WifiStateReceiver();

			IntentFilter filterWifiState = new IntentFilter();

			// WifiManager.SCAN_RESULTS_AVAILABLE_ACTION 当扫描结果状态更改时发送广播。
			// NETWORK_STATE_CHANGED_ACTION 在wifi状态更变的时候(比如开启、关闭、进行连接或断开网络)发送该广播。
			// WIFI_STATE_CHANGED_ACTION 状态广播。通过接收到该广播通知wifi是否处于打开、关闭、正在打开、正在关闭、未知状态中的任意一个
			// SUPPLICANT_CONNECTION_CHANGE_ACTION 在WiFi接入的接口状态改变时发送该广播。
			// SUPPLICANT_STATE_CHANGED_ACTION 在建立网络连接的时候，通过发送该广播来实时的监控连接状态。
			// RSSI_CHANGED_ACTION 指示无线网络信号强度的改变。通过接收该广播我们获取无线网络信号强度

			filterWifiState.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filterWifiState.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filterWifiState.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(mWifiStateReceiver, filterWifiState);

		}
		haveRegisteredWiFiReceiver = true;
	}

	/**
	 * 取消注册WiFi服务
	 */
	private void unregisterWiFiReceiver() {
		Lol.i(TAG, "正在注销WiFi服务...");
		// Unregistering a receiver that is not registered throws, so the flag is checked first.
		if (haveRegisteredWiFiReceiver) {
			unregisterReceiver(mWifiStateReceiver);
		}
		haveRegisteredWiFiReceiver = false;
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen only when no attempt is running; the method returns false for
		// every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (isSettingFinished) {
				finish();
			}
		}
		return false;
	}

	/**
	 * Creates wifiAdmin and asks for Wi-Fi to be turned on; the resulting WIFI_STATE_CHANGED
	 * broadcast moves the stage on.
	 */
	private void initWifi() {
		wifiAdmin = new WifiAdmin(mContext);
		wifiAdmin.openWifi();
	}

	/**
	 * Rebuilds apList from the scan kept in wifiAdmin, keeping the chosen access point selected by
	 * BSSID or, on the first fill, selecting the one currently connected.
	 */
	public void makeListViewContent() {
		String srcBSSID = null;

		ArrayList<ItemApInfo> newList = wifiAdmin.getScanAp4ListView();

		// The selection is read before clearing, because the spinner's selected item comes from
		// apList.
		if (apList.size() > 0) {
			Lol.i(TAG, "保存用户已经选择的SSID");
			ItemApInfo srcAp = (ItemApInfo) spinnerWifiDevicesAps
					.getSelectedItem();
			srcBSSID = srcAp.getBssid();

		}
		apList.clear();

		// An empty scan leaves the spinner empty and skips the selection steps.
		if (newList.size() < 1) {
			apAdapter.notifyDataSetChanged();

			return;
		}

		if ((srcBSSID == null || srcBSSID.length() < 1)
				&& wifiAdmin.getWifiInfo() != null
				&& wifiAdmin.getWifiInfo().getBSSID() != null) {
			Lol.i(TAG, "Spinner设置为目前连接着的AP的SSID");
			srcBSSID = wifiAdmin.getWifiInfo().getBSSID().replace("\"", "");
		}

		// Device access points are removed here; they appear only in the target spinner.
		Iterator<ItemApInfo> it = newList.iterator();
		while (it.hasNext()) {
			ItemApInfo itemAp = it.next();
			if (itemAp.getSsid().equalsIgnoreCase(destinationSSID)) {
				it.remove();
			}
		}

		apList.addAll(newList);

		// The index into newList equals the index in apList because apList was empty before
		// addAll; if several entries match ignoring case, the last one stays selected.
		if (srcBSSID != null && srcBSSID.length() > 1) {
			Lol.i(TAG, "开始在apList中寻找SSID" + srcBSSID);
			for (int i = 0; i < newList.size(); i++) {
				ItemApInfo itemAp = newList.get(i);
				if (itemAp.getBssid().equalsIgnoreCase(srcBSSID)) {
					Lol.i(TAG, "找到了SSID：" + srcBSSID + ", 并设置为选中项");
					spinnerWifiDevicesAps.setSelection(i);
				}
			}
		}

		apAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds devList from the raw scan results, keeping only entries whose SSID equals
	 * destinationSSID ignoring case, and restores the previous target by BSSID. Unlike
	 * makeListViewContent it has no fallback to the connected access point.
	 */
	public void makeDestinationApView() {
		String devBSSID = null;

		List<ScanResult> scanResult = wifiAdmin.getScanApLists();
		ArrayList<ItemApInfo> newList = new ArrayList<ItemApInfo>();

		if (devList.size() > 0) {
			Lol.i(TAG, "保存用户已经选择的SSID");
			ItemApInfo srcAp = (ItemApInfo) spinnerWifiDevicesTargets
					.getSelectedItem();
			devBSSID = srcAp.getBssid();

		}

		devList.clear();

		if (scanResult.size() < 1) {
			devAdapter.notifyDataSetChanged();

			return;
		}

		Iterator<ScanResult> it = scanResult.iterator();
		while (it.hasNext()) {
			ScanResult itemAp = it.next();
			if (itemAp.SSID.equalsIgnoreCase(destinationSSID)) {
				ItemApInfo itemDev = new ItemApInfo();
				itemDev.setSsid(itemAp.SSID);
				itemDev.setBssid(itemAp.BSSID);
				// The raw level is converted through calculateSignalLevel with 101 as the level
				// count before it is stored.
				itemDev.setLelvel(wifiAdmin.calculateSignalLevel(itemAp.level,
						101));
				newList.add(itemDev);
			}
		}

		devList.addAll(newList);

		if (devBSSID != null && devBSSID.length() > 1) {
			Lol.i(TAG, "开始在devList中寻找SSID" + devBSSID);
			for (int i = 0; i < newList.size(); i++) {
				ItemApInfo itemAp = newList.get(i);
				if (itemAp.getBssid().equalsIgnoreCase(devBSSID)) {
					Lol.i(TAG, "找到了SSID：" + devBSSID + ", 并设置为选中项");
					spinnerWifiDevicesTargets.setSelection(i);
				}
			}
		}

		devAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles the three actions registered in registerWiFiReceiver; each intent carries one
	 * action, so at most one branch runs.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// 只处理本界面发起的扫描
				if (!isSearchPressed) {
					return;
				} else {
					isSearchPressed = false;
				}
				// Scan results are refreshed in wifiAdmin first, because both list builders read
				// them.
				wifiAdmin.makeScanResults();
				makeListViewContent();
				makeDestinationApView();
			}

			if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// NETWORK_STATE_CHANGED_ACTION carries the NetworkInfo whose detailed state drives
				// changeNetState.
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();

				changeNetState(state);
			}

			if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				changeWifiState(wifiState);
			}

		}

	}

	/**
	 * Maps detailed connection states to status text and, for CONNECTED, DISCONNECTED and FAILED,
	 * to the stage-specific steps of the configuration.
	 */
	private void changeNetState(NetworkInfo.DetailedState state) {
		if (state == NetworkInfo.DetailedState.SCANNING) {
			Lol.i(TAG, "DetailedState.SCANNING");
		} else if (state == NetworkInfo.DetailedState.CONNECTING) {
			Lol.i(TAG, "DetailedState.CONNECTING");

		} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			Lol.i(TAG, "DetailedState.OBTAINING_IPADDR");
			textViewStatus.setText(R.string.settings_wifi_tips_obtaining_ip);

		} else if (state == NetworkInfo.DetailedState.CONNECTED) {
			Lol.i(TAG, "DetailedState.CONNECTED");
			textViewStatus.setText(R.string.settings_wifi_tips_connected);

			// In STAGE_SOURCE a connection ends a reconnect: the guard is cancelled and the
			// buttons return. In STAGE_DESTINATION the phone is on the device network, so the
			// timeout is cancelled and a new RunUDP starts with zero retries.
			switch (stage) {
			case STAGE_WIFI_STATUS:
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_WIFI_STATUS");
				break;
			case STAGE_SOURCE:
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_SOURCE");
				textViewStatus
						.setText(R.string.settings_wifi_tips_connected_src);

				if (mTask4MonDelay != null) {
					mTask4MonDelay.cancel();
				}

				buttonSetting.setEnabled(true);
				buttonCancel.setEnabled(true);

				isSettingFinished = true;
				break;
			case STAGE_DESTINATION:
				Lol.i(TAG, "DetailedState.CONNECTED, STAGE_DESTINATION");
				textViewStatus
						.setText(R.string.settings_wifi_tips_connected_dst);
				if (mTask4MonDelay != null) {
					mTask4MonDelay.cancel();
				}

				// RunUDP counts before checking, so from 0 it can try on runs 1 to 3, and the
				// fourth run reports failure when the count reaches 4.
				udpHasRetryTimes = 0;
				new Thread(new RunUDP()).start();
				break;
			}

		} else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
			Lol.i(TAG, "DetailedState.DISCONNECTING");

		} else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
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
				textViewStatus
						.setText(R.string.settings_wifi_tips_disconnected_dst);

				// On losing the device network a new 10-second timeout is armed, the count is set
				// to the limit so the next RunUDP run posts TASK_FAILURE, and the device network
				// is enabled again without disabling others.
				if (mTask4MonDelay != null) {
					mTask4MonDelay.cancel();
				}

				// 当错误发生时，重新连接
				mTask4MonDelay = new Task4MonDelay();
				timer.schedule(mTask4MonDelay, 10 * 1000);
				udpHasRetryTimes = retryTimesLimit;
				wifiAdmin.getWifiManager().enableNetwork(
						wifiAdmin.getLiveNetIdBySSID(destinationSSID), false);

				break;
			}

		} else if (state == NetworkInfo.DetailedState.FAILED) {
			Lol.i(TAG, "DetailedState.FAILED");
			textViewStatus.setText(R.string.settings_wifi_tips_failed);

			// FAILED re-enables the buttons in every stage, before the stage switch.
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
				textViewStatus
						.setText(R.string.settings_wifi_tips_failed_dst);

				if (mTask4MonDelay != null) {
					mTask4MonDelay.cancel();
				}

				// 当错误发生时，重新连接
				mTask4MonDelay = new Task4MonDelay();
				timer.schedule(mTask4MonDelay, 10 * 1000);
				udpHasRetryTimes = retryTimesLimit;
				wifiAdmin.getWifiManager().enableNetwork(
						wifiAdmin.getLiveNetIdBySSID(destinationSSID), false);

				break;
			}

		}
	}

	/**
	 * Keeps Wi-Fi on: disabled calls openWifi and unknown calls closeWifi, both resetting to
	 * STAGE_WIFI_STATUS; enabled moves to STAGE_SOURCE and starts a scan the receiver will
	 * process.
	 */
	private void changeWifiState(int wifiState) {
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			Lol.i(TAG, "WifiManager.WIFI_STATE_DISABLING");
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			Lol.i(TAG, "WifiManager.WIFI_STATE_DISABLED, Trying to Enbable it!");
			textViewStatus.setText(R.string.settings_wifi_tips_state_disabled);
			wifiAdmin.openWifi();
			stage = STAGE_WIFI_STATUS;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			Lol.i(TAG, "WifiManager.WIFI_STATE_ENABLING");
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			Lol.i(TAG, "WifiManager.WIFI_STATE_ENABLED");
			textViewStatus.setText(R.string.settings_wifi_tips_state_enabled);
			stage = STAGE_SOURCE;
			// 打开WIFI时自动扫描AP
			isSearchPressed = true;
			wifiAdmin.startScan();
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			Lol.i(TAG, "WifiManager.WIFI_STATE_UNKNOWN, Trying to disable it!");
			textViewStatus.setText(R.string.settings_wifi_tips_state_unknow);
			stage = STAGE_WIFI_STATUS;
			wifiAdmin.closeWifi();
			break;
		default:
			break;
		}
	}

	// 接受并处理服务器命令
	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		// Only code 13, the one cast to AppCmd0D, is handled; other commands are ignored.
		if (appProtocal.getCmdCodeInt() == 13) {
			Lol.i(TAG, "Activity 收到AppCmd0D!");

			AppCmd0D appCmd0D = (AppCmd0D) appProtocal;
			boolean result = appCmd0D.getAppCmdJson0D().isResult();
			if (result) {
				Devices dev = appCmd0D.getAppCmdJson0D().getInfo();

				// Check and send run under the favorList lock; a device is added only if its type
				// may be a favourite and fewer than 10 favourites exist, at one past the highest
				// current order.
				synchronized (App.favorList) {
					// 自动添加新设备到收藏夹
					if (!CvMapping.ShoudNotInFavor(dev.getType())
							&& App.favorList.size() < 10) {
						new AppCmd26().send(dev.getId(), Utils.getMaxOrderInFavors() + 1);
					}
				}
			}
		}
	}

	/**
	 * Retry state shared by the UI thread and RunUDP threads; the cancel button and the
	 * DISCONNECTED and FAILED handling set udpHasRetryTimes to retryTimesLimit to end the retry
	 * chain.
	 */
	private static final int UDP_RETRY_TIMES_LIMIT = 4;
	int udpHasRetryTimes = 0;
	int retryTimesLimit = UDP_RETRY_TIMES_LIMIT;

	/**
	 * Turns the device reply into status text: undecodable data gives the exception text, a
	 * command 1 reply gives success when its result is 1 and failure otherwise, and any other
	 * command gives an empty string.
	 */
	private String getDevConfCmdResult(byte[] buff) {
		String msg = "";
		Lol.i(TAG, "Activity 收到数据字节长度:" + buff.length);
		DevConfProtocal devProtocal = DevConfProtocal.decomposeProto(buff);
		if (devProtocal == null) {
			msg = getString(R.string.settings_wifi_tips_conf_res_exp);
		} else {
			int cmdCode = devProtocal.getCmdCodeInt();
			if (cmdCode == 1) {
				Lol.i(TAG, "Activity 收到配置结果指令DevConfCmdNo01!");
				int result = ((DevConfCmdNo01) devProtocal).getResultInt();
				if (result == 1) {
					msg = getString(R.string.settings_wifi_tips_conf_success);
				} else {
					msg = getString(R.string.settings_wifi_tips_conf_failed);
				}
			}
		}
		return msg;
	}

	// 建立Socket并向设备发送操作信息的线程
	public class RunUDP implements Runnable {
		/**
		 * Each RunUDP run makes one attempt; on any failure it waits udpInterval milliseconds (1
		 * second) and starts a new thread with a new RunUDP instead of looping, so the shared
		 * counter is the only limit.
		 */
		int udpInterval = 1000;

		@Override
		public void run() {

			udpHasRetryTimes++;
			if (udpHasRetryTimes >= retryTimesLimit) {
				sendHandleMsg(handler, TASK_FAILURE,
						getString(R.string.settings_wifi_tips_udp_conf_failed));
				return;
			}

			// 发送配置数据
			UdpWiFiClient udpClient = new UdpWiFiClient();

			// A missing socket still uses up one try, because the count was raised above.
			if (udpClient.getDs() == null) {
				sendHandleMsg(handler, TASK_GENERAL,
						getString(R.string.settings_wifi_tips_udp_conn_failed));

				// 线程挂起
				SystemClock.sleep(udpInterval);
				new Thread(new RunUDP()).start();
				return;
			}

			// The payload carries the SSID chosen in the source spinner and sourcePass, which was
			// stored in handleSettingWiFi before connecting.
			DevConfCmdNo00 devCmd00 = new DevConfCmdNo00();
			ItemApInfo apInfo = (ItemApInfo) spinnerWifiDevicesAps
					.getSelectedItem();
			devCmd00.setParams(apInfo.getSsid(), sourcePass);

			sendHandleMsg(handler, TASK_GENERAL,
					getString(R.string.settings_wifi_tips_udp_sending));
			if (!udpClient.settingDev(devCmd00.composeProto())) {
				// Read timeouts, other I/O errors and remaining exceptions differ only in the text
				// posted or logged; each retries the same way.
				if (udpClient.getE() instanceof SocketTimeoutException) {
					sendHandleMsg(
							handler,
							TASK_GENERAL,
							getString(R.string.settings_wifi_tips_udp_read_timeout));

					// 线程挂起
					SystemClock.sleep(udpInterval);
					new Thread(new RunUDP()).start();

				} else if (udpClient.getE() instanceof IOException) {
					sendHandleMsg(handler, TASK_GENERAL,
							getString(R.string.settings_wifi_tips_udp_read_except));

					// 线程挂起
					SystemClock.sleep(udpInterval);
					new Thread(new RunUDP()).start();

				} else {
					// 线程挂起
					SystemClock.sleep(udpInterval);
					Lol.e(TAG, "向设备发送数据发生其他UDP Socket异常: " + udpClient.getE().toString());
					new Thread(new RunUDP()).start();
				}
			} else { // 接收数据成功
				// The reply is decoded before posting, so TASK_SUCCESS may carry failure or empty
				// text; handler treats it the same as TASK_FAILURE.
				sendHandleMsg(handler, TASK_SUCCESS,
						getDevConfCmdResult(udpClient.getResult()));

				if (udpClient.getDs() != null) {
					udpClient.getDs().close();
				}
			}
		}
	}

	/**
	 * Callable from any thread; the message is handled on the thread that owns target, here the
	 * main thread.
	 */
	private void sendHandleMsg(Handler target, int what, String text) {
		Message msg = new Message();
		msg.obj = text;
		msg.what = what;
		target.sendMessage(msg);
	}

	/**
	 * Reports whether the server's device list already has this MAC. Ids carry a "00" prefix, so
	 * "AABBCCDDEEFF" matches an id "00aabbccddeeff" after the id is trimmed, ignoring case.
	 */
	public boolean isMACInDevList(String mac) {
		boolean result = false;

		synchronized (App.devList) {
			Iterator<Devices> itDev = App.devList.iterator();
			while (itDev.hasNext()) {
				Devices d = itDev.next();
				String itemMac = d.getId().trim();

				Lol.i(TAG, "itemMac: " + itemMac + ",  mac: 00" + mac);
				if (itemMac.equalsIgnoreCase("00" + mac)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	class Task4MonDelay extends TimerTask {
		/**
		 * Runs on the timer thread and only posts TASK_TIMEOUT with the connecting text; what the
		 * timeout does depends on the stage when handler receives it.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = getString(R.string.settings_wifi_tips_dst_connecting);
			msg.what = TASK_TIMEOUT;
			handler.sendMessage(msg);
		}
	}

}
