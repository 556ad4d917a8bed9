/*
 * Serializable Gson holder for one timed task, carried between screens and to the server. enabled
 * starts true, so a new task is active until it is switched off. hour and minute are plain ints
 * with no range check here, and ScheduleTaskAdapter prints them as HH:mm.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 定时任务。week holds one bit per weekday (bit 0 Sunday to bit 6 Saturday); 0 runs the task
 * once.
 */
public class ScheduleTask implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Empty for a task not yet saved; the server gives the id.
	 */
	@Expose
	protected String id = "";
	@Expose
	protected boolean enabled = true;
	@Expose
	protected int hour = 0;
	@Expose
	protected int minute = 0;
	/**
	 * ScheduleTaskAdapter reads only the low seven bits; for example, 0x41 sets bits 0 and 6,
	 * which means Sunday and Saturday.
	 */
	@Expose
	protected int week = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

}
