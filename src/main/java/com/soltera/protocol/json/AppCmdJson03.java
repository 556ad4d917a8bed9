/*
 * Pairs a result flag with a UserInfo object; both fields are marked @Expose, so Gson writes them
 * even when built to skip unannotated fields.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.UserInfo;

public class AppCmdJson03 {
	/**
	 * Reads false until setResult is called.
	 */
	@Expose
	protected boolean result = false;
	/**
	 * Starts as an empty UserInfo rather than null, so getInfo returns an object before any setter
	 * runs.
	 */
	@Expose
	protected UserInfo info = new UserInfo();

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

}
