/*
 * Pairs a result flag with a SceneMode; both fields are package-private and @Expose.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.SceneMode;

public class AppCmdJson2F {
	@Expose
	boolean result = false;
	/**
	 * Starts as an empty SceneMode rather than null.
	 */
	@Expose
	SceneMode scene = new SceneMode();
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public SceneMode getScene() {
		return scene;
	}
	public void setScene(SceneMode scene) {
		this.scene = scene;
	}
	
}
