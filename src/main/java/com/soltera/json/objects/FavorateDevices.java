/*
 * Gson-exposed pair of a device id and its sort position, marking one device in the favorites
 * order.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

/**
 * 常用设备类
 */
public class FavorateDevices {

	@Expose
	String devid = "";//设备的ID
	@Expose
	int order = 0;//排序序号

	public String getDevId() {
		return devid;
	}
	
	public void setDevId(String devid) {
		this.devid = devid;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
}
