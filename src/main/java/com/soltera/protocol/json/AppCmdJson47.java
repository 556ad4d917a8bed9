package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;

/**
 * Reply carrying only a result flag.
 */
public class AppCmdJson47 {
	@Expose
	protected boolean result = false;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
