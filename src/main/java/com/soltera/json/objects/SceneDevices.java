/*
 * Serializable Gson model of a device inside a scene, holding the owning scene id and whether the
 * device takes part.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 情景模式下的设备对象
 */
public class SceneDevices  implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	protected String sceneid = "";//所属的情景主ID
	@Expose
	protected boolean enabled = true;//该设备是否在情景模式中使能	
	
	public String getSceneid() {
		return sceneid;
	}
	
	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
