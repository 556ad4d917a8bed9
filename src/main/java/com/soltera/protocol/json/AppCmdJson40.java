package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Request carrying a domain name and a port.
 */
public class AppCmdJson40 {
	@Expose
	protected String dn = "";
	@Expose
	protected int port = 0;

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
