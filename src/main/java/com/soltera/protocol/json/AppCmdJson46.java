package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Password-reset request: the user name, the mail address the new password goes to, and the
 * phone's locale for the mail text.
 */
public class AppCmdJson46 {
	@Expose
	protected String user = "";
	@Expose
	protected String email = "";
	@Expose
	protected String locale = "";

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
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

}
