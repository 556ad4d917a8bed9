/*
 * Serializes to a JSON object with the keys mac, pass, name, place and reqpass, taken from the
 * @Expose fields. The strings default to empty and reqpass to false, so fields that were never set
 * still go out with those values instead of being left out.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request adding a WiFi device by its MAC, with the device password, name and place. reqpass
 * says whether the server should check the password.
 */
public class AppCmdJson0C {
	@Expose
	protected String mac = "";
	@Expose
	protected String pass = "";
	@Expose
	protected String name = "";
	@Expose
	protected String place = "";
	@Expose
	protected boolean reqpass = false;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public boolean isReqpass() {
		return reqpass;
	}

	public void setReqpass(boolean reqpass) {
		this.reqpass = reqpass;
	}

}
