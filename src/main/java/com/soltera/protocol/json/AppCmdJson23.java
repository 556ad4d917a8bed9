/*
 * Pairs a result flag with a ScheduleTask, both @Expose; result reads false and schedinfo null
 * until their setters run.
 */
package com.soltera.protocol.json;

import com.google.gson.annotations.Expose;
import com.soltera.json.objects.ScheduleTask;

public class AppCmdJson23 {
	@Expose
	protected boolean result;
	@Expose
	protected ScheduleTask schedinfo;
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
	
}
