/*
 * Holds a device's network details for Gson serialization: id, access point MAC, device IP, NAT IP
 * and a center flag. id and apmac are upper-cased both when set and when read, devip only when
 * read, and natip never. clone goes through the setters, so the copy follows the same
 * normalization.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DevExtraInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * All five fields start as empty strings or false. A string becomes null only if null is set
	 * explicitly.
	 */
	@Expose
	String id = "";
	@Expose
	String apmac = "";
	@Expose
	String devip = "";
	@Expose
	String natip = "";
	@Expose
	boolean iscenter = false;

	public DevExtraInfo() {
		super();
	}

	public String getId() {
		// Upper-cases on read as well as on write, which also covers values Gson writes straight
		// into the field without calling the setter.
		return id != null ? id.toUpperCase() : id;
	}

	public void setId(String id) {
		if (id != null)
			this.id = id.toUpperCase();
		else
			this.id = id;
	}

	public String getApmac() {
		return apmac != null ? apmac.toUpperCase() : apmac;
	}

	public void setApmac(String apmac) {
		if (apmac != null)
			this.apmac = apmac.toUpperCase();
		else
			this.apmac = apmac;
	}

	/**
	 * devip is stored as given and upper-cased only on read.
	 */
	public String getDevip() {
		return devip != null ? devip.toUpperCase() : devip;
	}

	public void setDevip(String devip) {
		this.devip = devip;
	}

	public String getNatip() {
		return natip;
	}

	public void setNatip(String natip) {
		this.natip = natip;
	}

	public boolean isIscenter() {
		return iscenter;
	}

	public void setIscenter(boolean iscenter) {
		this.iscenter = iscenter;
	}

	@Override
	public DevExtraInfo clone() {
		DevExtraInfo clone = new DevExtraInfo();
		if (id != null)
			clone.setId(id.substring(0));
		if (apmac != null)
			clone.setApmac(apmac.substring(0));
		if (devip != null)
			clone.setDevip(devip.substring(0));
		if (natip != null)
			clone.setNatip(natip.substring(0));
		clone.setIscenter(iscenter);

		return clone;
	}

}
