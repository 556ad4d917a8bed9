/*
 * Holds one SSID and its password. The SSID has no setter, so an entry keeps its key and only its
 * password can be replaced.
 */
package com.soltera.business;

/**
 * One saved Wi-Fi password, keyed by SSID. MyPreference keeps these in memory and stores them
 * under indexed preference keys.
 */
public class ApPassEntryPreference {
	private String ssid;
	private String pass;

	public ApPassEntryPreference(String ssid, String pass) {
		this.ssid = ssid;
		this.pass = pass;
	}

	public String getSsid() {
		return ssid;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
