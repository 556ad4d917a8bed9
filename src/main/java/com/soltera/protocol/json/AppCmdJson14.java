/*
 * Holds a UserInfo together with a changepass flag and the old password string, all marked @Expose
 * for Gson.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.UserInfo;

public class AppCmdJson14 {

	/**
	 * Defaults to false until set.
	 */
	@Expose
	protected boolean changepass = false;
	/**
	 * Starts as an empty string, not null, so readers get a value even when no old password was
	 * supplied.
	 */
	@Expose
	protected String oldpass = "";
	/**
	 * Starts as an empty UserInfo rather than null.
	 */
	@Expose
	protected UserInfo info = new UserInfo();
	public boolean isChangepass() {
		return changepass;
	}

	public void setChangepass(boolean changepass) {
		this.changepass = changepass;
	}

	public String getOldpass() {
		return oldpass;
	}

	public void setOldpass(String oldpass) {
		this.oldpass = oldpass;
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

}
