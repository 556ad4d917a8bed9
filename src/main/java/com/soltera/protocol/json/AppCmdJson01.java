/*
 * Maps the server greeting's JSON keys key, ip, isvalid and servers onto fields. The fields start
 * as an empty string, false and an empty list, so when a key is absent the reader gets those
 * values rather than null. getServers returns the live list, not a copy.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.ServerInfo;

import java.util.ArrayList;

/**
 * Greeting the server sends on connect: the session key, the user's public IP, whether the
 * current server suits the user, and the list of servers to pick from.
 */
public class AppCmdJson01 {
	@Expose
	protected String key = "";
	@Expose
	protected String ip = "";
	@Expose
	protected boolean isvalid = false;
	@Expose
	protected ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isIsvalid() {
		return isvalid;
	}

	public void setIsvalid(boolean isvalid) {
		this.isvalid = isvalid;
	}

	public ArrayList<ServerInfo> getServers() {
		return servers;
	}

	public void setServers(ArrayList<ServerInfo> servers) {
		this.servers = servers;
	}

}
