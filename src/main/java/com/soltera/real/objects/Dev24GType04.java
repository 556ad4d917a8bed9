/*
 * Holds a single-channel device whose two-byte payload is a status byte followed by a light byte,
 * in that order in both decomposeDevInfo and composeDevInfo. The per-way methods of DevicesHard
 * ignore the way index: way changes do nothing, the channel count and way state are always 1, and
 * status toggles and reads act on the whole status byte.
 */
package com.soltera.real.objects;

import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 * 2.4GCW灯开关
 */
public class Dev24GType04 extends DevicesHard {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x04;
	/** 1字节，开关状态 */
	public byte[] status = new byte[1];
	/** 1字节，灯亮度 */
	public byte[] light = new byte[1];

	public Dev24GType04(){
		type[0] = Dev24GType04.devType;
	} // Dev24GType04
	
	public void setStatus(byte[] status) {
		this.status = status;
	} // setStatus(byte[] status)
	
	public void setStatus(int status){
		ByteUtils.putUByte(this.status, status, 0);
	} // setStatus(int status)
	
	public byte[] getStatus() {
		return status;
	} // getStatus()
	
	public int getStatusInt(){
		return ByteUtils.getUByte(status, 0);
	} // getStatusInt()
	
	public void setLight(byte[] light) {
		this.light = light;
	} // setLight(byte[] light)
	
	public void setLight(int light){
		ByteUtils.putUByte(this.light, light, 0);
	} // setLight(int light)
	
	public byte[] getLight() {
		return light;
	} // getLight()
	
	public int getLightInt(){
		return ByteUtils.getUByte(light, 0);
	} // getLightInt()
	
	@Override
	public int getWaysInt(){
		return 1;
	} // getWaysInt()
	
	@Override
	public void enableSingleWay(int way) {
	} // enableSingleWay()
	
	@Override
	public void disableSingleWay(int way){
	} // disableSingleWay()
	
	@Override
	public void enableSingleStatus(int way){
		// The way argument is ignored; the whole status byte becomes 1, and disableSingleStatus
		// sets it to 0.
		setStatus(1);
	} // enableSingleStatus()
	
	@Override
	public void disableSingleStatus(int way){
		setStatus(0);
	} // disableSingleStatus()
	
	@Override
	public int getSingleStatus(int way) {
		// Returns the whole status byte value rather than a single bit.
		return getStatusInt();
	} // getSingleStatus()
	
	@Override
	public int getSingleWay(int way){
		return 1;
	} // getSingleWay()
	
	@Override
	public void decomposeDevInfo() {
		// Status comes first in devInfo here, unlike the ways-then-status order of types 0x00 to
		// 0x03.
		ByteUtils.copyArray(devInfo, 0, status, 0, 1);
		ByteUtils.copyArray(devInfo, 1, light, 0, 1);
	} // decomposeDevInfo()
	
	@Override
	public byte[] composeDevInfo() {
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(status);
		l.add(light);
		return ByteUtils.toArray(l);
	} // composeDevInfo()
	
	@Override
	public DevicesHard clone() {
		Dev24GType04 dt = new Dev24GType04();
		dt.setMAC(MAC);
		dt.setName(Name);
		dt.setLocation(location);
		dt.setSN(SN);
		ByteUtils.copyArray(number, 0, dt.number, 0, number.length);
		ByteUtils.copyArray(isOnline, 0, dt.isOnline, 0, isOnline.length);
		ByteUtils.copyArray(type, 0, dt.type, 0, type.length);
		ByteUtils.copyArray(status, 0, dt.status, 0, status.length);
		ByteUtils.copyArray(light, 0, dt.light, 0, light.length);
		return dt;
	} // clone()
} // class Dev24GType04
