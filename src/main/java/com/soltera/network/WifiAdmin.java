/*
 * Wraps one WifiManager taken from the application context. Scanning takes three steps in order:
 * startScan asks for a scan, makeScanResults copies the system's results, and then getScanApLists
 * or getScanAp4ListView read that copy, which stays empty until the first makeScanResults. Adding
 * a network also chains: createWifiInfo builds a configuration, and addNetwork registers it and
 * returns the id that connectWifi and removeNetwork take. creatWifiLock must run before
 * acquireWifiLock or releaseWifiLock, which use the lock it creates.
 */
package com.soltera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.soltera.listitem.ItemApInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Thin layer over WifiManager for the screens that move a device onto the user's Wi-Fi: scan,
 * list, add, join and remove networks, and hold a Wi-Fi lock meanwhile.
 */
public class WifiAdmin {

	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();

	public WifiAdmin(Context context) {
		// The application context keeps the manager from holding on to a screen that has closed.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * Takes the latest scan results; the getters below read this copy.
	 */
	public void makeScanResults() {
		List<ScanResult> list = wifiManager.getScanResults();
		// A null from the system becomes an empty list, so the getters never return null.
		scanResults = (list != null) ? list : new ArrayList<ScanResult>();
	}

	public List<ScanResult> getScanApLists() {
		return scanResults;
	}

	/**
	 * A new list on every call, strongest signal first; level is a 0-100 percentage and keytype the
	 * AP's security (see ItemApInfo).
	 */
	public ArrayList<ItemApInfo> getScanAp4ListView() {
		ArrayList<ItemApInfo> list = new ArrayList<ItemApInfo>();
		for (ScanResult sr : scanResults) {
			ItemApInfo item = new ItemApInfo();
			item.setSsid(sr.SSID);
			item.setBssid(sr.BSSID);
			// With 101 levels, the RSSI maps onto 0 to 100, which is the percentage stored.
			item.setLelvel(calculateSignalLevel(sr.level, 101));
			item.setKeytype(keyType(sr.capabilities));
			list.add(item);
		}
		Collections.sort(list, new Comparator<ItemApInfo>() {
			@Override
			public int compare(ItemApInfo a, ItemApInfo b) {
				// Levels lie between 0 and 100, so b minus a gives a descending order without
				// overflow.
				return b.getLelvel() - a.getLelvel();
			}
		});
		return list;
	}

	private int keyType(String capabilities) {
		if (capabilities == null) {
			return 0;
		}
		// WEP is checked first, and WPA2 or RSN before WPA, because a WPA2 entry's text also
		// contains WPA; for example, [WPA-PSK-CCMP][WPA2-PSK-CCMP] gives 4.
		if (capabilities.contains("WEP")) {
			return 1;
		}
		if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
			return 4;
		}
		if (capabilities.contains("WPA")) {
			return 3;
		}
		return 0;
	}

	public int calculateSignalLevel(int rssi, int levels) {
		return WifiManager.calculateSignalLevel(rssi, levels);
	}

	/**
	 * Asked anew on every call, because the connection changes while a device is set up.
	 */
	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 1 when the phone is connected over Wi-Fi, else 0.
	 */
	public int isWifiContected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnected()) {
			return 1;
		}
		return 0;
	}

	/**
	 * The networkId of the configured network with this SSID, or -1.
	 */
	public int getLiveNetIdBySSID(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return -1;
		}
		for (WifiConfiguration wc : configs) {
			// Configured SSIDs are stored in double quotes, so the plain name is wrapped before
			// comparing, and the first match wins.
			if (("\"" + ssid + "\"").equals(wc.SSID)) {
				return wc.networkId;
			}
		}
		return -1;
	}

	public void removeNetwork(int netId) {
		wifiManager.removeNetwork(netId);
	}

	/**
	 * type 0 is an open network (pass unused); any other type is WPA/WPA2-PSK with pass.
	 */
	public WifiConfiguration createWifiInfo(String ssid, String pass, int type) {
		WifiConfiguration wc = new WifiConfiguration();
		// The SSID is quoted as WifiManager expects for a plain-text name; preSharedKey likewise
		// needs quotes for a passphrase.
		wc.SSID = "\"" + ssid + "\"";
		if (type == 0) {
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			wc.preSharedKey = "\"" + pass + "\"";
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return wc;
	}

	/**
	 * The new networkId, or -1 on failure.
	 */
	public int addNetwork(WifiConfiguration wc) {
		return wifiManager.addNetwork(wc);
	}

	/**
	 * Joins the network; a netId of -1 is refused by WifiManager and does nothing.
	 */
	public void connectWifi(int netId) {
		wifiManager.enableNetwork(netId, true);
	}

	public void creatWifiLock() {
		wifiLock = wifiManager.createWifiLock("WifiAdmin");
	}

	public void acquireWifiLock() {
		// wifiLock starts null, so calling this before creatWifiLock throws a
		// NullPointerException.
		wifiLock.acquire();
	}

	/**
	 * Releases only a held lock, so a release without an acquire does nothing.
	 */
	public void releaseWifiLock() {
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}
}
