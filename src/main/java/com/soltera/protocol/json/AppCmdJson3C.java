package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request naming one scene by its id.
 */
public class AppCmdJson3C {
	@Expose
	protected String sceneid = "";

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}

}
