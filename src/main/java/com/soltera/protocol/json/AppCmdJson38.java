/*
 * Maps the JSON keys sceneid and devid. Both start as empty strings, so a request built without
 * setting one still sends the key with an empty value.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request removing the device devid from the scene sceneid.
 */
public class AppCmdJson38 {
	@Expose
	protected String sceneid = "";
	@Expose
	protected String devid = "";

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

}
