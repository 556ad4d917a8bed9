/*
 * Pairs a scene entry with the device state it applies, and keeps two extra counters that only the
 * app uses.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneDevices;

import java.io.Serializable;

/**
 * Request adding a device to a scene: the scene entry and the device state the scene applies.
 * Both parts start null and are left out of the JSON until set. status and serial are not sent;
 * they hold the scene screen's state of each entry (status) and the serial of the last command
 * sent for it (serial), so an error reply can be matched to its entry.
 */
public class AppCmdJson36 implements Serializable {
	/**
	 * Fixed, so a stored serialized copy still matches this class after compatible field changes.
	 * Java serialization also writes scenedev and ctrlinfo, so it succeeds only when those objects
	 * are serializable.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	protected SceneDevices scenedev;
	@Expose
	protected Devices ctrlinfo;

	/**
	 * Both counters start at 0 until the screen or the sender sets them.
	 */
	protected int status = 0;
	protected int serial = 0;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

}
