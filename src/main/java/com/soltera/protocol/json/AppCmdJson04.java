/*
 * Wraps the one JSON field md5 of the device-list request; the constructor takes the hash, so
 * every request carries one.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Device-list request. md5 is the hash of the last list received; the server answers with a new
 * list when it differs ("780525" forces a new list).
 */
public class AppCmdJson04 {
	@Expose
	protected String md5 = "";

	public AppCmdJson04(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

}
