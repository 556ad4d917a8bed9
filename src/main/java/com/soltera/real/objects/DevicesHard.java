package com.soltera.real.objects;

import com.soltera.utils.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DevicesHard表示硬件设备
 */
public abstract class DevicesHard implements Serializable{
	/**
	 * Only the three header arrays and devInfo travel in the binary packet. guid, MAC, SN,
	 * location and Name are never written by composeProto.
	 */
	private final static long serialVersionUID = 1L;
	/**
	 * 固定头长度：number、isOnline、type各1个字节，其后为devInfo
	 */
	public static int FixLen = 3;
	/**
	 * 设备唯一标识
	 */
	public byte[] guid = new byte[0];
	/**
	 * 设备MAC地址
	 */
	public String MAC = "";
	/**
	 * 设备SN
	 */
	public byte[] SN = new byte[0];
	/**
	 * 设备部署位置
	 */
	public String location = "";
	/**
	 * 设备名称
	 */
	public String Name = "";
	
	// ***************************************************
	// 下面是父设备的负载
	// ***************************************************
	/**
	 * 设备开关路数
	 */
	public byte[] number = new byte[1];
	/**
	 * 在线状态
	 */
	public byte[] isOnline = new byte[1];
	/**
	 * 设备类型
	 */
	public byte[] type = new byte[1];
	/**
	 * 设备有效负载
	 */
	public byte[] devInfo = new byte[0];

	
	/**
	 * 父设备元数据组装成格式化的二进制包，同时组装devInfo
	 * @return
	 */
	public byte[] composeProto(){
		// Refreshes devInfo from the subclass fields first, so the packet reflects current state.
		// A record is 3 + 2 bytes for types 0 to 4 and 3 + 4 bytes for type 5.
		devInfo = composeDevInfo();
		List<byte[]> totalBytes = new ArrayList<byte[]>();
		totalBytes.add(number);
		totalBytes.add(isOnline);
		totalBytes.add(type);
		totalBytes.add(devInfo);
		return ByteUtils.toArray(totalBytes);
	}// composeProto()
	
	/**
	 * 解析二进制包，生成device对象列表
	 * @param totalBytes
	 * @return
	 */
	public static ArrayList<DevicesHard> decomposeProto(byte[] totalBytes){
		// The input is a run of records laid back to back, each a three-byte header followed by
		// devInfo. For example, 12 bytes can hold a type-0 record (5 bytes) and then a type-5
		// record (7 bytes).
		ArrayList<DevicesHard> l = new ArrayList<DevicesHard>();
		DevicesHard p = null;
		// Five bytes is the smallest complete record. A shorter remainder, including an empty one,
		// ends parsing without error. A null array throws.
		if(totalBytes.length < 5){
			return l;
		} // if
		// Read as a signed byte. Only 0 to 5 match, and an unknown type stops parsing there while
		// earlier records are kept.
		int type = totalBytes[2];
		// 根据设备类型的不同创建不同的device对象实例
		switch(type){
			case Dev24GType00.devType:
				p = new Dev24GType00();
				break;
			case Dev24GType01.devType:
				p = new Dev24GType01();
				break;
			case Dev24GType02.devType:
				p = new Dev24GType02();
				break;
			case Dev24GType03.devType:
				p = new Dev24GType03();
				break;
			case Dev24GType04.devType:
				p = new Dev24GType04();
				break;
			case Dev24GType05.devType:
				p = new Dev24GType05();
				break;
		} // switch
		if(p == null){
			return l;
		} // if
		ByteUtils.copyArray(totalBytes, 0, p.number, 0, 1);
		ByteUtils.copyArray(totalBytes, 1, p.isOnline, 0, 1);
		ByteUtils.copyArray(totalBytes, 2, p.type, 0, 1);
		int devInfoLenInt;
		if(type == Dev24GType00.devType
				|| type == Dev24GType01.devType
				|| type == Dev24GType02.devType
				|| type == Dev24GType03.devType
				|| type == Dev24GType04.devType){
			devInfoLenInt = 2;
		} // if
		else {
			devInfoLenInt = 4;
		} // else
		// This catches a type-5 record cut to 5 or 6 bytes, which passed the five-byte check
		// above. The cut record and everything after it are dropped.
		if(totalBytes.length < DevicesHard.FixLen + devInfoLenInt){
			return l;
		} // if
		p.devInfo = ByteUtils.getSubArray(totalBytes,
				DevicesHard.FixLen,
				devInfoLenInt);
		p.decomposeDevInfo();
		// 移除本设备的结构，剩余二进制包递归解析
		List<DevicesHard> pInner = DevicesHard.decomposeProto(ByteUtils.getSubArray(totalBytes,
				DevicesHard.FixLen + devInfoLenInt,
				totalBytes.length - DevicesHard.FixLen
									- devInfoLenInt));
		// Adding this device before the inner results keeps the list in packet order.
		l.add(p);
		for(int i = 0; i < pInner.size(); i++){
			l.add(pInner.get(i));
		} // for
		return l;
	} // decomposeProto()
	
	/**
	 * 将二进制包解析为devInfo属性
	 */
	public abstract void decomposeDevInfo();
	
	/**
	 * 将devInfo属性组装为二进制包
	 * @return
	 */
	public abstract byte[] composeDevInfo();
	
	/**
	 * 启动某路开关
	 * @param way
	 */
	public abstract void enableSingleWay(int way);
	
	/**
	 * 关闭某路开关
	 * @param way
	 */
	public abstract void disableSingleWay(int way);
	
	/**
	 * 启动某路开关的状态
	 * @param way
	 */
	public abstract void enableSingleStatus(int way);
	
	/**
	 * 关闭某路开关的状态
	 * @param way
	 */
	public abstract void disableSingleStatus(int way);
	
	/**
	 * 获取某路开关的状态
	 * @param way
	 * @return
	 */
	public abstract int getSingleStatus(int way);
	
	/**
	 * 获取某路开关是否开启
	 * @param way
	 * @return
	 */
	public abstract int getSingleWay(int way);
	
	/**
	 * 获取开关状态
	 * @return
	 */
	public abstract int getStatusInt();
	
	/**
	 * 设置开关状态
	 * @param status
	 */
	public abstract void setStatus(int status);
	
	/**
	 * 获取开关路数
	 * @return
	 */
	public abstract int getWaysInt();
	
	/**
	 * 克隆本对象
	 * @return
	 */
	public abstract DevicesHard clone();
	
	/**
	 * 获取guid
	 * @return
	 */
	public byte[] getGuid() {
		// Returns the internal array, so edits by the caller change this object.
		return guid;
	} // getGuid()

	/**
	 * 设置guid
	 * @param guid
	 */
	public void setGuid(byte[] guid) {
		this.guid = guid;
	} // setGuid()


	/**
	 * 获取mac地址
	 * @return
	 */
	public String getMAC() {
		return MAC;
	} // getMAC()

	/**
	 * 设置mac地址
	 * @param MAC
	 */
	public void setMAC(String MAC) {
		this.MAC = MAC;
	} // setMAC()


	/**
	 * 获取设备部署地址
	 * @return
	 */
	public String getLocation() {
		return location;
	} // getLocation()

	/**
	 * 设置设备部署地址
	 * @param location
	 */
	public void setLocation(String location) {
		this.location = location;
	} // setLocation()

	
	/**
	 * 设置设备别名
	 * @param Name
	 */
	public void setName(String Name){
		this.Name = Name;
	} // setName()
	
	/**
	 * 获取设备别名
	 * @return
	 */
	public String getName(){
		return Name;
	} // getName()
	

	/**
	 * 获取sn二进制对象
	 * @return
	 */
	public byte[] getSN() {
		return SN;
	} // getSN()
	
	/**
	 * 获取sn的ascii字符串
	 * @return
	 */
	public String getSNStr(){
		return ByteUtils.getString(SN);
	} // getSNStr()

	/**
	 * 设置sn
	 * @param SN
	 */
	public void setSN(byte[] SN) {
		this.SN = SN;
	} // setSN()
	
	/**
	 * 通过ascii字符串来设置sn
	 * @param SN
	 */
	public void setSN(String SN){
		this.SN = ByteUtils.putString(SN);
	} // setSN()

	/**
	 * 设置设备开关路数
	 * @param number
	 */
	public void setNumber(byte[] number) {
		this.number = number;
	} // setNumber()

	/**
	 * 通过int来设置设备开关路数
	 * @param number
	 */
	public void setNumber(int number) {
		ByteUtils.putUByte(this.number, number, 0);
	} // setNumber()

	/**
	 * 设置在线状态
	 * @param isOnline
	 */
	public void setIsOnline(byte[] isOnline) {
		this.isOnline = isOnline;
	} // setIsOnline()

	/**
	 * 通过int来设置在线状态，1表示true，0表示false
	 * @param isOnline
	 */
	public void setIsOnline(int isOnline) {
		// Writes into the existing array, whereas setIsOnline(byte[]) swaps the array reference.
		ByteUtils.putUByte(this.isOnline, isOnline, 0);
	} // setIsOnline()

	/**
	 * 设置设备类型
	 * @param type
	 */
	public void setType(byte[] type) {
		this.type = type;
	} // setType()

	/**
	 * 通过int来设置设备类型
	 * @param type
	 */
	public void setType(int type) {
		ByteUtils.putUByte(this.type, type, 0);
	} // SetType()

	/**
	 * 获取开关路数
	 * @return
	 */
	public byte[] getNumber() {
		return number;
	} // getNumber()
	
	/**
	 * 获取开关路数int值
	 * @return
	 */
	public int getNumberInt(){
		return ByteUtils.getUByte(number, 0);
	} // getNumberInt()

	/**
	 * 获取在线状态
	 * @return
	 */
	public byte[] getIsOnline() {
		return isOnline;
	} // getIsOnline()
	
	/**
	 * 获取在线状态int值
	 * @return
	 */
	public int getIsOnlineInt(){
		return ByteUtils.getUByte(isOnline, 0);
	} // getIsOnlineInt()
	
	/**
	 * 获取在线状态boolean值
	 * @return
	 */
	public boolean getIsOnlineBoolean(){
		// Only exactly 1 counts as online. Any other non-zero value reads as false.
		return ByteUtils.getUByte(isOnline, 0) == 1;
	} // getIsOnlineBoolean()

	/**
	 * 获取设备类型
	 * @return
	 */
	public byte[] getType() {
		return type;
	} // GetType()
	
	/**
	 * 获取设备类型int值
	 * @return
	 */
	public int getTypeInt(){
		return ByteUtils.getUByte(type, 0);
	} // getTypeInt()

	@Override
	public String toString(){
		// Shows Name and MAC only, neither of which is carried in the binary packet.
		return new StringBuilder().append(this.Name)
				.append(" (").append(MAC).append(")")
				.toString();
	} // toString()
} // abstract class DevicesHard
