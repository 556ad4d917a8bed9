/*
 * Gson holder for an account, filled by the setters and sent or read as JSON. The strings start
 * empty, so each one is written even if it was never set. The int offset likewise always appears.
 * Because Gson skips null fields by default, whether the env key appears depends only on whether
 * setEnv was called.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * A user account. offset is the user's time-zone offset. env starts null, so it is sent only by
 * the login, which sets it.
 */
public class UserInfo {
	@Expose
	protected String userid = "";
	@Expose
	protected String name = "";
	@Expose
	protected String pass = "";
	@Expose
	protected String phone = "";
	@Expose
	protected String email = "";
	@Expose
	protected String locale = "";
	@Expose
	protected int offset = 0;
	@Expose
	protected Env env;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

}
