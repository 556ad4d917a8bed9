/*
 * Gson holder for the IP lookup reply; IpData is a static nested class, so Gson can build it
 * without an outer instance.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * Reply of the IP lookup service: a result code and the data of the address, of which only the
 * carrier name is read.
 */
public class IspInfo {
	@Expose
	protected int code = 0;
	/**
	 * This field has no default, so it stays null when the reply has no data object, and callers
	 * must check it before reading isp.
	 */
	@Expose
	protected IpData data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public IpData getData() {
		return data;
	}

	public void setData(IpData data) {
		this.data = data;
	}

	public static class IpData {
		@Expose
		protected String isp = "";

		public String getIsp() {
			return isp;
		}

		public void setIsp(String isp) {
			this.isp = isp;
		}
	}

}
