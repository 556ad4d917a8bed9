/*
 * Plain Gson holder for the phone's environment, filled through the setters and read back through
 * the getters, with no other logic. The strings start empty and appver starts at 0. Gson leaves
 * null fields out by default, so a field that was never set is still written as an empty value
 * rather than dropped.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * The phone's environment, sent with the login: system name and version, maker and model,
 * language, screen resolution and the app's version code.
 */
public class Env {
	@Expose
	protected String os = "";
	@Expose
	protected String osver = "";
	@Expose
	protected String brand = "";
	@Expose
	protected String model = "";
	@Expose
	protected String lang = "";
	@Expose
	protected String res = "";
	@Expose
	protected int appver = 0;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsver() {
		return osver;
	}

	public void setOsver(String osver) {
		this.osver = osver;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public int getAppver() {
		return appver;
	}

	public void setAppver(int appver) {
		this.appver = appver;
	}

}
