/*
 * Maps the reply keys result and info. result stays false and info stays null when the reply
 * leaves them out, so getInfo() needs a null check.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.Devices;

/**
 * Reply with a result and the device it concerns. info starts null, because Devices is abstract;
 * it is read through Adapter4Devices.
 */
public class AppCmdJson0F {
	@Expose
	protected boolean result = false;
	@Expose
	protected Devices info;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public Devices getInfo() {
		return info;
	}

	public void setInfo(Devices info) {
		this.info = info;
	}

}
