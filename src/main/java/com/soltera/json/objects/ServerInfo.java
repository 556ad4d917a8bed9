/*
 * Gson holder for one server entry whose fields start empty or 0, so an entry that leaves out isp
 * reads as carrier 0 and one without aport as port 0.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * One server of the greeting's list: its address, the carrier it sits on (0 telecom, 1 unicom,
 * 2 mobile, 3 education, 99 other) and the port the app connects to.
 */
public class ServerInfo {
	@Expose
	protected String ip = "";
	@Expose
	protected int isp = 0;
	@Expose
	protected int aport = 0;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getIsp() {
		return isp;
	}

	public void setIsp(int isp) {
		this.isp = isp;
	}

	public int getAport() {
		return aport;
	}

	public void setAport(int aport) {
		this.aport = aport;
	}

}
