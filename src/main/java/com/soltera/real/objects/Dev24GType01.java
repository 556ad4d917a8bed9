/*
 * Holds a device with the same two-byte payload as type 0x00, a ways bitmask then a status bitmask
 * with bit n for channel n, but without network fields. Dev24GType02 and Dev24GType03 extend it
 * and only restamp the type byte, so the bit helpers, the devInfo order read by decomposeDevInfo
 * and written by composeDevInfo, and clone are shared with them.
 */
package com.soltera.real.objects;

import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 * 2.4调光灯开关
 */
public class Dev24GType01 extends DevicesHard {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x01;
	/** 1字节，开关路数组 */
	public byte[] ways = new byte[1];
	/** 1字节，开关状态数组 */
	public byte[] status = new byte[1];

	public Dev24GType01(){
		type[0] = Dev24GType01.devType;
	} // Dev24GType01
	
	public byte[] getWays() {
		return ways;
	} // getWays()
	
	public int getWaysInt(){
		return ByteUtils.getUByte(ways, 0);
	} //getWaysInt()
	
	public void setWays(byte[] ways) {
		this.ways = ways;
	} // setWays(byte[] ways)
	
	public void setWays(int ways){
		ByteUtils.putUByte(this.ways, ways, 0);
	} // setWays(int ways)
	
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

	@Override
	public void enableSingleWay(int way) {
		ways[0] = (byte) ((0x01 << way) | ways[0]);
	} // enableSingleWay()
	
	@Override
	public void disableSingleWay(int way){
		ways[0] = (byte) (~(0x01 << way) & ways[0]);
	} // disableSingleWay()
	
	@Override
	public void enableSingleStatus(int way){
		status[0] = (byte) ((0x01 << way) | status[0]);
	} // enableSingleStatus()
	
	@Override
	public void disableSingleStatus(int way){
		status[0] = (byte) (~(0x01 << way) & status[0]);
	} // disableSingleStatus()
	
	@Override
	public int getSingleStatus(int way) {
		// Shifting the masked bit down to position 0 gives 0 or 1, e.g. status 0b1000, way 3: 8 >>
		// 3 = 1.
		return (((0x01 << way) & status[0]) >> way);
	} // getSingleStatus()
	
	@Override
	public int getSingleWay(int way){
		return (((0x01 << way) & ways[0]) / (0x01 << way));
	} // getSingleWay()
	
	@Override
	public void decomposeDevInfo() {
		// devInfo needs at least two bytes, which decomposeProto supplies for types 0x01 to 0x03.
		ByteUtils.copyArray(devInfo, 0, ways, 0, 1);
		ByteUtils.copyArray(devInfo, 1, status, 0, 1);
	} // decomposeDevInfo()
	
	@Override
	public byte[] composeDevInfo() {
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(ways);
		l.add(status);
		return ByteUtils.toArray(l);
	} // composeDevInfo()
	
	@Override
	public DevicesHard clone() {
		Dev24GType01 dt = new Dev24GType01();
		dt.setMAC(MAC);
		dt.setName(Name);
		dt.setLocation(location);
		dt.setSN(SN);
		ByteUtils.copyArray(number, 0, dt.number, 0, number.length);
		ByteUtils.copyArray(isOnline, 0, dt.isOnline, 0, isOnline.length);
		// Copying type after construction keeps the source's type byte, e.g. 0x02 for a
		// Dev24GType02, though the copy is built as a Dev24GType01.
		ByteUtils.copyArray(type, 0, dt.type, 0, type.length);
		ByteUtils.copyArray(ways, 0, dt.ways, 0, ways.length);
		ByteUtils.copyArray(status, 0, dt.status, 0, status.length);
		return dt;
	} // clone()
} // class Dev24GType01
