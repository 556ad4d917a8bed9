/*
 * Serializable Gson model of one switch channel, holding its way index and on state, which starts
 * as on.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 单路开关对象
 */
public class Power  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@Expose
	protected int way = 0;
	@Expose
	protected boolean on = true;
		
	public int getWay() {
		return way;
	}
	
	public void setWay(int way) {
		this.way = way;
	}
	
	public boolean isOn() {
		return on;
	}
	
	public void setOn(boolean on) {
		this.on = on;
	}
	
}
