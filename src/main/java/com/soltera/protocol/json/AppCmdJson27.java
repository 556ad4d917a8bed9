/*
 * Pairs a result flag with a FavorateDevices object; both fields are package-private and @Expose.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.FavorateDevices;

public class AppCmdJson27 {
	@Expose
	boolean result = false;
	/**
	 * Initialized to an empty object, so getInfo returns null only after setInfo(null).
	 */
	@Expose
	FavorateDevices info = new FavorateDevices();
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public FavorateDevices getInfo() {
		return info;
	}
	public void setInfo(FavorateDevices info) {
		this.info = info;
	}

}
