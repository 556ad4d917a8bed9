/*
 * Serializes to a JSON object with the keys pass, pid, sn, name and place. Every field starts as
 * an empty string, so an unset field is still sent, with an empty value.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request adding a 2.4G sub-device under the parent device pid, by its serial number sn and
 * password, with its name and place.
 */
public class AppCmdJson0E {
	@Expose
	protected String pass = "";
	@Expose
	protected String pid = "";
	@Expose
	protected String sn = "";
	@Expose
	protected String name = "";
	@Expose
	protected String place = "";

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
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

}
