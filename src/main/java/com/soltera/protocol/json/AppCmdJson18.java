/*
 * Bundles a ScheduleTask with a Devices entry, both @Expose for Gson, and can also go through Java
 * serialization.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.ScheduleTask;

import java.io.Serializable;

public class AppCmdJson18 implements Serializable{
	/**
	 * Java serialization checks this id when reading, so the writing and reading sides must agree
	 * on it.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Neither field has an initializer, so both stay null until their setters run.
	 */
	@Expose
	protected ScheduleTask schedinfo;
	@Expose
	protected Devices ctrlinfo;

	public ScheduleTask getSchedinfo() {
		return schedinfo;
	}

	public void setSchedinfo(ScheduleTask schedinfo) {
		this.schedinfo = schedinfo;
	}

	public Devices getCtrlinfo() {
		return ctrlinfo;
	}

	public void setCtrlinfo(Devices ctrlinfo) {
		this.ctrlinfo = ctrlinfo;
	}

}
