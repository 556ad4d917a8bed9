/*
 * Holds an air-conditioner state packed bit by bit into four payload bytes, moved to and from
 * devInfo in order by decomposeDevInfo and composeDevInfo. Each setter clears its field with a
 * mask and ORs in the new value, leaving other fields alone, and each getter masks and shifts it
 * back; room temperature and company id span byte boundaries. The way methods are no-ops, while
 * the status ones ignore the way index and act on the power bit.
 */
package com.soltera.real.objects;

import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 * 2.4空调设备
 * 4个状态字节：
 * 第1字节： 0 | 0 0 0 | 0 0 | 0 0
 * 第1位-关开、第2~4位-模式、第5~6位-风速、第7~8位-风向
 * 第2字节： 0 0 0 0 | 0 0 0 0 
 * 前四位-设定温度（16-31）摄氏度
 * 后四位-环境温度高四位（-63~+63）摄氏度
 * 第3字节： 0 0 0 | 0 0 0 0 0 
 * 前三位-环境温度低三位
 * 后五位-厂家高五位
 * 第4字节： 0 0 0 0 0 | 0 0 0 
 * 前五位-厂家低五位
 * 后三位-保留未使用
 */
public class Dev24GType05 extends DevicesHard {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x05;
	/** 1字节 */
	public byte[] byte1 = new byte[1];
	/** 1字节 */
	public byte[] byte2 = new byte[1];
	/** 1字节 */
	public byte[] byte3 = new byte[1];
	/** 1字节 */
	public byte[] byte4 = new byte[1];
	
	public Dev24GType05(){
		type[0] = Dev24GType05.devType;
	} // Dev24GType05
	
	public int getStatusInt(){
		// Masking with 0x80 before shifting drops the sign extension of the byte, so the result is
		// 0 or 1.
		return (byte1[0] & 0x080) >> 7;
	} // getStatusInt()
	
	public void setStatus(int status){
		// Only exactly 1 sets the power bit; any other value clears it.
		if(status == 0x01){
			byte1[0] = (byte) (byte1[0] | 0x080);
		} // if
		else {
			byte1[0] = (byte) (byte1[0] & 0x07F);
		} // else 
	} // setStatus()
	
	public int getModeInt(){
		return (byte1[0] & 0x070) >> 4;
	} // getModeInt()
	
	public void setMode(int mode){
		// Mode occupies bits 4 to 6 and is ORed in unmasked, so only 0..7 stays within them.
		byte1[0] = (byte) (byte1[0] & 0x08F);
		byte1[0] = (byte) (byte1[0] | (mode << 4));
	} // setMode()
	
	public int getWindSpeedInt(){
		return (byte1[0] & 0x00C) >> 2;
	} // getWindSpeedInt()
	
	public void setWindSpeed(int windSpeed){
		byte1[0] = (byte) (byte1[0] & 0x0F3);
		byte1[0] = (byte) (byte1[0] | (windSpeed << 2));
	} // setWindSpeed()
	
	public int getWindDirectionInt(){
		return (byte1[0] & 0x003) >> 0;
	} // getWindDirectionInt()
	
	public void setWindDirection(int windDirection){
		byte1[0] = (byte) (byte1[0] & 0x0FC);
		byte1[0] = (byte) (byte1[0] | (windDirection << 0));
	} // setWindDirection()
	
	public int getSettingTempInt(){
		// The high nibble stores the set temperature minus 16, e.g. 26 is stored as 10, so the
		// range is 16 to 31.
		return ((byte2[0] & 0x0f0) >> 4) + 16;
	} // getSettingTempInt()
	
	public void setSettingTemp(int tmp){
		byte2[0] = (byte) (byte2[0] & 0x00F);
		byte2[0] = (byte) (byte2[0] | ((tmp - 16) << 4));
	} // setSettingTemp()
	
	public int getRoomTempInt(){
		// Rebuilds a 7-bit sign-magnitude value, four bits from byte2 above three from byte3 with
		// 0x40 as the sign, e.g. byte2 low nibble 8 and byte3 top bits 5 give 0x45, read as -5.
		int result = (byte2[0] & 0x00F) << 3;
		result |= (byte3[0] & 0x0E0) >> 5;
		if(result > 0x3f){
			result = -(result & 0x03F);
		} // if
		return result;
	} // getRoomTempInt()
	
	public void setRoomTemp(int tmp){
		int result = tmp;
		if(tmp < 0){
			// Negative values store their magnitude with bit 0x40 set, so only -63..63 round-trip.
			result = (-tmp) | 0x040;
		} // if
		byte2[0] = (byte) (byte2[0] & 0x0F0);
		byte2[0] = (byte) (byte2[0] | (result >> 3));
		byte3[0] = (byte) (byte3[0] & 0x01F);
		result = result & 0x007;
		byte3[0] = (byte) (byte3[0] | (result << 5));
	} // setRoomTemp()
	
	public int getCompanyIdInt(){
		int result = (byte3[0] & 0x01F) << 5;
		// Masking with 0xFF before the shift keeps the sign extension of a negative byte out of
		// the high bits.
		result |= (byte4[0] & 0x0FF) >> 3;
		return result;
	} // getCompanyIdInt()
	
	public void setCompanyId(int company){
		// Splits a 10-bit id, e.g. 100: 100 >> 5 = 3 goes to byte3's low five bits, and 100 & 0x1F
		// = 4 goes to byte4's top five bits as 0x20.
		int result = company;
		byte3[0] = (byte) (byte3[0] & 0x0E0);
		byte3[0] = (byte) (byte3[0] | (result >> 5));
		byte4[0] = (byte) (byte4[0] & 0x007);
		result = result & 0x01F;
		byte4[0] = (byte) (byte4[0] | (result << 3));
	} // setCompanyId()
	
	@Override
	public int getWaysInt() {
		return 1;
	} // getWaysInt()
	
	@Override
	public void decomposeDevInfo() {
		ByteUtils.copyArray(devInfo, 0, byte1, 0, 1);
		ByteUtils.copyArray(devInfo, 1, byte2, 0, 1);
		ByteUtils.copyArray(devInfo, 2, byte3, 0, 1);
		ByteUtils.copyArray(devInfo, 3, byte4, 0, 1);
	} // decomposeDevInfo()
	
	@Override
	public byte[] composeDevInfo() {
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(byte1);
		l.add(byte2);
		l.add(byte3);
		l.add(byte4);
		return ByteUtils.toArray(l);
	} // composeDevInfo()
	
	@Override
	public DevicesHard clone() {
		Dev24GType05 dt = new Dev24GType05();
		dt.setMAC(MAC);
		dt.setName(Name);
		dt.setLocation(location);
		dt.setSN(SN);
		ByteUtils.copyArray(number, 0, dt.number, 0, number.length);
		ByteUtils.copyArray(isOnline, 0, dt.isOnline, 0, isOnline.length);
		ByteUtils.copyArray(type, 0, dt.type, 0, type.length);
		ByteUtils.copyArray(byte1, 0, dt.byte1, 0, byte1.length);
		ByteUtils.copyArray(byte2, 0, dt.byte2, 0, byte2.length);
		ByteUtils.copyArray(byte3, 0, dt.byte3, 0, byte3.length);
		ByteUtils.copyArray(byte4, 0, dt.byte4, 0, byte4.length);
		return dt;
	} // clone()
	
	@Override
	public void enableSingleWay(int way) {
	} // enableSingleWay()
	
	@Override
	public void disableSingleWay(int way){
	} // disableSingleWay()
	
	@Override
	public void enableSingleStatus(int way){
		setStatus(1);
	} // enableSingleStatus()
	
	@Override
	public void disableSingleStatus(int way){
		setStatus(0);
	} // disableSingleStatus()
	
	@Override
	public int getSingleStatus(int way) {
		return getStatusInt();
	} // getSingleStatus()
	
	@Override
	public int getSingleWay(int way){
		return 1;
	} // getSingleWay()
} // class Dev24GType05
