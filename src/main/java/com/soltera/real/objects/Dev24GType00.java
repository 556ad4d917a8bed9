/*
 * Holds a device whose payload is two one-byte bitmasks, ways and status, with bit n standing for
 * channel n. The constructor stamps type byte 0x00, which composeProto writes and
 * DevicesHard.decomposeProto switches on before handing over two devInfo bytes for
 * decomposeDevInfo to split. IP and RouterMAC are not in the byte payload; only clone carries
 * them.
 */
package com.soltera.real.objects;

import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 * 2.4G开关
 */
public class Dev24GType00 extends DevicesHard {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x00;
	/** 1字节，开关路数组 */
	public byte[] ways = new byte[1];
	/** 1字节，开关状态数组 */
	public byte[] status = new byte[1];
	/** 设备局域网IP */
	public String IP = "";
	/** 局域网内路由器的mac */
	public String RouterMAC = "";

	public Dev24GType00(){
		type[0] = Dev24GType00.devType;
	} // Dev24GType00
	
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
		// Sets bit way and keeps the rest, e.g. 0b0101 with way 1 becomes 0b0111; only way 0..7
		// changes the byte.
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
	public int getSingleWay(int way){
		// Masks bit way and divides by its weight to give 0 or 1, e.g. ways 0b0101, way 2: 4 & 5 =
		// 4, 4 / 4 = 1.
		return (((0x01 << way) & ways[0]) / (0x01 << way));
	} // getSingleWay()
	
	@Override
	public int getSingleStatus(int way) {
		return (((0x01 << way) & status[0]) >> way);
	} // getSingleStatus()
	
	@Override
	public void decomposeDevInfo() {
		// Byte 0 of devInfo is ways and byte 1 is status, the same order composeDevInfo writes
		// them back in.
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
		Dev24GType00 dt = new Dev24GType00();
		dt.setMAC(MAC);
		dt.setName(Name);
		dt.setLocation(location);
		dt.setSN(SN);
		// Byte fields go into the clone's own arrays, but setSN passes the SN array reference
		// itself.
		ByteUtils.copyArray(number, 0, dt.number, 0, number.length);
		ByteUtils.copyArray(isOnline, 0, dt.isOnline, 0, isOnline.length);
		ByteUtils.copyArray(type, 0, dt.type, 0, type.length);
		ByteUtils.copyArray(ways, 0, dt.ways, 0, ways.length);
		ByteUtils.copyArray(status, 0, dt.status, 0, status.length);
		dt.IP = IP;
		dt.RouterMAC = RouterMAC;
		return dt;
	} // clone()
} // class Dev24GType00
