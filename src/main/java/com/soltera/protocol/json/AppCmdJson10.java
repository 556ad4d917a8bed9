/*
 * Maps the single JSON key devid, empty until setDevid is called.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request naming one device by its id.
 */
public class AppCmdJson10 {
	@Expose
	protected String devid = "";

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

}
