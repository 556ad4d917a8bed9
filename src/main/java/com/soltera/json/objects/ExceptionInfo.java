/*
 * Gson holder for a server error reply. code starts at 0 and info empty, so a reply that leaves
 * out either field still yields 0 or an empty string.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * Server error: code is mapped to a message by CvMapping, info is the server's own text.
 */
public class ExceptionInfo {
	@Expose
	protected int code = 0;
	@Expose
	protected String info = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
