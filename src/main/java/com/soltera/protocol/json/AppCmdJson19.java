/*
 * Carries a result flag with a ScheduleTask and a Devices entry, all @Expose for Gson.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.ScheduleTask;

public class AppCmdJson19 {

	/**
	 * Primitive, so it reads false until set, while the two object fields stay null.
	 */
	@Expose
	protected boolean result;
	@Expose
	protected ScheduleTask schedinfo;
	/**
	 * With Gson's default naming this field appears as ctrlnfo in JSON, not ctrlinfo as in
	 * AppCmdJson18.
	 */
	@Expose
	protected Devices ctrlnfo;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public ScheduleTask getSchedinfo() {
		return schedinfo;
	}

	public void setSchedinfo(ScheduleTask schedinfo) {
		this.schedinfo = schedinfo;
	}

	public Devices getCtrlnfo() {
		return ctrlnfo;
	}

	public void setCtrlnfo(Devices ctrlnfo) {
		this.ctrlnfo = ctrlnfo;
	}

}
