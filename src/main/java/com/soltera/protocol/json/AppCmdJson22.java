/*
 * Maps the single JSON key schedid, which defaults to an empty string, so an unset id is still
 * sent.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request deleting the schedule schedid.
 */
public class AppCmdJson22 {
	@Expose
	protected String schedid = "";

	public String getSchedid() {
		return schedid;
	}

	public void setSchedid(String schedid) {
		this.schedid = schedid;
	}

}
