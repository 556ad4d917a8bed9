/*
 * Carries a result flag with a SceneDevices and a Devices object, all @Expose for Gson.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneDevices;

public class AppCmdJson37 {
	/**
	 * Only result has an initializer; scenedev and ctrlinfo stay null until their setters run.
	 */
	@Expose
	boolean result = false;
	@Expose
	protected SceneDevices scenedev;
	@Expose
	protected Devices ctrlinfo;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public SceneDevices getScenedev() {
		return scenedev;
	}

	public void setScenedev(SceneDevices scenedev) {
		this.scenedev = scenedev;
	}

	public Devices getCtrlinfo() {
		return ctrlinfo;
	}

	public void setCtrlinfo(Devices ctrlinfo) {
		this.ctrlinfo = ctrlinfo;
	}

}
