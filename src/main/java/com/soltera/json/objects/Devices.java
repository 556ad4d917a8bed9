/*
 * Abstract base model for a smart-home device, written to JSON through Gson and to bytes by
 * subclasses. Fields marked @Expose form the JSON; the LAN session, icon, UI classes and type
 * description stay local. Online state and LAN reachability come from shared channels in App and,
 * for sub-devices, from the parent found by pid in App.devList. Static factories map a type code
 * to a description string or a Dev24GType prototype, and decomposeRealDev builds a device from
 * bytes by looking up its id and then calling the subclass attribute decoder.
 * getCloneWithBasicInfo copies basic fields for clones, while updateAllInfoByDev refreshes an
 * existing object in place.
 */
package com.soltera.json.objects;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.business.Lol;
import com.soltera.network.LanInfo;
import com.soltera.protocol.dev.DevProtocal;
import com.soltera.utils.ByteUtils;
import com.soltera.utils.Utils;

import java.io.Serializable;
import java.util.Iterator;

/***
 * 设备基类
 */
public abstract class Devices implements Serializable  {
	private static final String TAG = "Devices";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept uppercase by setId and getId, so comparisons against other ids do not depend on the
	 * case the id arrived in.
	 */
	@Expose
	protected String id = "";//设备ID
	/**
	 * A null or empty pid marks a top-level device; a non-empty one names the parent whose state
	 * decides isOnline and isLanReachable.
	 */
	@Expose
	protected String pid = "";//父设备设备ID，用于判断是否是子设备
	@Expose
	protected String name = "";//设备昵称
	@Expose
	protected String place = "";//设备所在地区
	@Expose
	protected int firmver = 0;//固件版本
	@Expose
	protected int subtype = 0;
	@Expose
	protected int type = 0;//设备分类
	/**
	 * Only the reported flag; isOnline combines it with live channel state, so callers wanting
	 * real status should use that method.
	 */
	@Expose
	protected boolean online = false;//设备在线状态
	/**
	 * One entry per switch channel; getWays returns this array's length, which is zero for the
	 * empty default and independent of powerways.
	 */
	@Expose
	protected Power[] power = new Power[0];//设备开关路数状态
	@Expose
	protected DevExtraInfo netinfo;
	protected LanInfo laninfo;
	protected int powerways = 1;
	
	protected int lanPort = 220;
	/**
	 * Placeholder icon until a subclass or a copy sets another.
	 */
	protected int iconID = R.drawable.device_empty;
	protected Class<?> ctrlClass;
	protected Class<?> infoClass;
	
	protected String typeDes = "";
	
	public Devices(){
	}
	
	public String getId() {
		// Uppercases on every read too, so a value placed straight into the field still comes out
		// uppercase; null passes through unchanged.
		if(this.id!=null)
			return id.toUpperCase();
		else
			return this.id;
	}
	
	public void setId(String id) {
		// Example: setId("a1b2") stores "A1B2"; null is stored as null.
		if(id!=null)
			this.id = id.toUpperCase();
		else
			this.id = id;
	}
	
	public String getPid() {
		if(this.pid!=null)
			return pid.toUpperCase();
		else
			return this.pid;
	}

	public void setPid(String pid) {
		if(pid!=null)
			this.pid = pid.toUpperCase();
		else
			this.pid = pid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPlace() {
		return place;
	}
	
	public void setPlace(String place) {
		this.place = place;
	}
	
	public int getType() {
		return type;
	}
		
	public void setType(int type) {
		this.type = type;
	}

	public int getFirmver() {
		return firmver;
	}

	public void setFirmver(int firmver) {
		this.firmver = firmver;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}
	
	public int getWays(){
		return this.power.length;
	}
	
	public boolean isOnline() {
		// A WiFi device is online if its own LAN channel is connected and has a device key, or if
		// the cloud channel is connected and the online flag is set. A sub-device is online only
		// when its parent is online and its own flag is set; a parent missing from App.devList
		// counts as offline.
		boolean netOn = false;
		boolean laninfoOn = false;
		if (App.netServices != null
				&& App.netServices.getChannel() != null
				&& App.netServices.getChannel().isConnected()){
			netOn = true;//网络是否联通			
		}
		
		if (laninfo != null
				&& laninfo.getChannel() != null
				&& laninfo.getChannel().isConnected()
				&& laninfo.getDevKey() != null) {
			laninfoOn = true;
		}
		
		if(this.isWiFiDev()){
			if(laninfoOn){
				return true;
			}else if(netOn&&this.online){
				return true;
			}else{
				return false;
			}
		}else{
			Devices pa = this.getParent();
			if(pa==null||!pa.isOnline()){
				return false;
			}else{
				if(pa.isOnline()&&this.online){
					return true;
				}else{
					return false;
				}
			}
		}
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}

	
	public DevExtraInfo getNetinfo() {
		return netinfo;
	}

	public void setNetinfo(DevExtraInfo netinfo) {
		this.netinfo = netinfo;
	}

	
	public LanInfo getLaninfo() {
		return laninfo;
	}

	public void setLaninfo(LanInfo laninfo) {
		this.laninfo = laninfo;
	}

	public Power[] getPower() {
		return power;
	}

	public void setPower(Power[] power) {
		this.power = power;
	}
	
	/**
	 * 通过路数来获取电源状态。
	 * @param way
	 * @return
	 */
	public abstract boolean getPowerByWay(int way);	
	
	public boolean isWiFiDev(){
		// trim makes a whitespace-only pid count as empty, so such a device is treated as
		// top-level.
		if(pid==null||pid.trim().length()<1){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 用于设置设备列表项的图标
	 */
	abstract public void setupItemIcons(View view,
			CallBackSet.OnWidgetItemClicked itemIconListener,
			int picResID, CallBackSet.OnViewVisibility viewVisibility);
	
	/**
	 * 用于将设备当前状态的各个状态值生成显示字符串
	 * @return
	 */
	abstract public String toStatusString();
	
	/**
	 * 判断设备是否是中心设备
	 * @return
	 */
	public boolean isCtrlCenter(){
		// A null netinfo means no center flag is known, so the device is treated as not central.
		if(this.netinfo!=null&&this.netinfo.iscenter){
			return true;
		}else{
			return false;
		}
	}
	
	public int getPowerways() {
		return powerways;
	}

	public void setPowerways(int powerways) {
		this.powerways = powerways;
	}
	
	/**
	 * 获取本地局域网操作端口号
	 * @return
	 */
	public int getLanPort() {
		return lanPort;
	}

	public void setLanPort(int lanPort) {
		this.lanPort = lanPort;
	}
	
	/**
	 * 获取设备类型的描述字符串
	 * @return
	 */
	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	/**
	 * 获取设备对应的icon资源ID。
	 * @return
	 */
	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	/**
	 * 获取设备对应的控制UI的类名
	 * @return
	 */
	public Class<?> getCtrlClass() {
		return ctrlClass;
	}

	public void setCtrlClass(Class<?> ctrlClass) {
		this.ctrlClass = ctrlClass;
	}
	
	/**
	 * 获取设备详细信息UI的类名
	 * @return
	 */
	public Class<?> getInfoClass() {
		return infoClass;
	}

	public void setInfoClass(Class<?> infoClass) {
		this.infoClass = infoClass;
	}
	
	/**
	 * 初始化，清除所有属性的值
	 */
	public abstract void reset();
	
	/**
	 * 获取MAC地址头两个字符对应的描述字符串
	 * @param mContext
	 * @param mac
	 * @return
	 */
	public static String getDesById(Context mContext,String mac){
		// Starts with the unknown-type text, which is returned unchanged for null or one-character
		// input.
		String res = mContext.getString(R.string.devices_type_str_txx);
		if(mac==null||mac.length()<2){
			return res;//返回错误的设备类型描述
		}
		
		String typeStr = mac.substring(0, 2);
		// 256 matches no case, so if the prefix is not valid hex the default branch selects the
		// unknown-type text again.
		int type = 256;
		try {
			// Example: mac "0A12..." parses as hex 10 and selects devices_type_str_t0a; "FF..."
			// gives 255 and devices_type_str_tff.
			type = Integer.valueOf(typeStr, 16);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		switch (type) {
		case 0:
			res = mContext.getString(R.string.devices_type_str_wifi);
			break;
		case 1:
			res = mContext.getString(R.string.devices_type_str_t01);
			break;
		case 2:
			res = mContext.getString(R.string.devices_type_str_t02);
			break;
		case 3:
			res = mContext.getString(R.string.devices_type_str_t03);
			break;
		case 4:
			res = mContext.getString(R.string.devices_type_str_t04);
			break;
		case 5:
			res = mContext.getString(R.string.devices_type_str_t05);
			break;
		case 6:
			res = mContext.getString(R.string.devices_type_str_t06);
			break;
		case 7:
			res = mContext.getString(R.string.devices_type_str_t07);
			break;	
		case 8:
			res = mContext.getString(R.string.devices_type_str_t08);
			break;
		case 9:
			res = mContext.getString(R.string.devices_type_str_t09);
			break;	
		case 10:
			res = mContext.getString(R.string.devices_type_str_t0a);
			break;
		case 11:
			res = mContext.getString(R.string.devices_type_str_t0b);
			break;	
		case 12:
			res = mContext.getString(R.string.devices_type_str_t0c);
			break;
		case 13:
			res = mContext.getString(R.string.devices_type_str_t0d);
			break;	
		case 14:
			res = mContext.getString(R.string.devices_type_str_t0e);
			break;
		case 15:
			res = mContext.getString(R.string.devices_type_str_t0f);
			break;	
		case 16:
			res = mContext.getString(R.string.devices_type_str_t10);
			break;
		case 255:
			res = mContext.getString(R.string.devices_type_str_tff);
			break;			
		default:
			res = mContext.getString(R.string.devices_type_str_txx);
			break;
		}
		
		return res;
	}
	
	/**
	 * 根据24G设备类型值获取设备的原型。
	 * @param type
	 * @return
	 */
	public static Devices getObjById(int type){
		Devices devices = null;
		// Codes 0 to 16 and 255 each map to their own Dev24GType class; any other value falls back
		// to Dev24GType00, so the result is never null.
		switch (type) {
		case 0:
			devices = new Dev24GType00();
			break;
		case 1:
			devices = new Dev24GType01();
			break;	
		case 2:
			devices = new Dev24GType02();
			break;
		case 3:
			devices = new Dev24GType03();
			break;
		case 4:
			devices = new Dev24GType04();
			break;
		case 5:
			devices = new Dev24GType05();
			break;
		case 6:
			devices = new Dev24GType06();
			break;
		case 7:
			devices = new Dev24GType07();
			break;
		case 8:
			devices = new Dev24GType08();
			break;
		case 9:
			devices = new Dev24GType09();
			break;
		case 10:
			devices = new Dev24GType0A();
			break;
		case 11:
			devices = new Dev24GType0B();
			break;
		case 12:
			devices = new Dev24GType0C();
			break;
		case 13:
			devices = new Dev24GType0D();
			break;	
		case 14:
			devices = new Dev24GType0E();
			break;
		case 15:
			devices = new Dev24GType0F();
			break;
		case 16:
			devices = new Dev24GType10();
			break;
			
		case 255:
			devices = new Dev24GTypeFF();
			break;			
		default:
			devices = new Dev24GType00();
			break;
		}
		return devices;
	}
		
	/**
	 * 由设备的真实数据部分来更新当前对象的各个标志位。
	 * @param dev
	 */
	public abstract void updateStatsByDev(Devices dev);
	
	/**
	 * 容纳各类设备克隆方法的虚方法
	 */
	public abstract Devices clone();
	
	/**
	 * 将src设备的基本信息拷贝到dt中。
	 * @param src
	 * @param dt
	 */
	protected void getCloneWithBasicInfo(Devices src,Devices dt){
		
		// src.id is used without a null check, so src must carry a non-null id; the other strings
		// are copied only when present, leaving dt's existing values otherwise.
		dt.setId(src.id.substring(0));		
		if(src.pid!=null){
			dt.setPid(src.pid.substring(0));	
		}
		
		if(src.name!=null){
			dt.setName(src.name.substring(0));
		}
		if(src.place!=null){
			dt.setPlace(src.place.substring(0));
		}
		dt.setSubtype(src.subtype);
		dt.setFirmver(src.firmver);
		dt.setType(src.type);
		dt.setOnline(src.online);
		dt.setIconID(src.iconID);
		
		//设置网络识别消息
		if(src.netinfo!=null){
			// netinfo and laninfo go through their own clone methods instead of being assigned by
			// reference.
			dt.setNetinfo(src.netinfo.clone());
		}
		
		//设置局域网识别消息
		if(src.laninfo!=null){
			dt.setLaninfo(src.laninfo.clone());
		}
		//设置类型描述
		if(src.typeDes!=null){
			dt.setTypeDes(src.typeDes.substring(0));
		}
		//设置控制界面类
		if(src.ctrlClass!=null){
			dt.setCtrlClass(src.ctrlClass);
		}
		//设置详细信息界面类
		if(src.infoClass!=null){
			dt.setInfoClass(src.infoClass);
		}
	}
	
	
	/**
	 * 将设备的基本信息属性更新成为跟指定device的一致。(与上面方法克隆重复，但不拷贝局域网信息)
	 * @param src
	 */
	protected void updateBasicsByDev(Devices src){
		
		// Same steps as getCloneWithBasicInfo, applied to this object and without laninfo, so a
		// refresh keeps the current LAN session. Null strings and objects in src leave the current
		// values in place.
		setId(src.id.substring(0));
		if(src.pid!=null){
			setPid(src.pid.substring(0));
		}
		
		if(src.name!=null){
			setName(src.name.substring(0));
		}
		if(src.place!=null){
			setPlace(src.place.substring(0));
		}
		setSubtype(src.subtype);
		setFirmver(src.firmver);
		setType(src.type);
		setOnline(src.online);
		setIconID(src.iconID);
		//设置网络识别消息
		if(src.netinfo!=null){
			setNetinfo(src.netinfo.clone());
		}
		//设置类型描述
		if(src.typeDes!=null){
			setTypeDes(src.typeDes.substring(0));
		}
		//设置控制界面类
		if(src.ctrlClass!=null){
			setCtrlClass(src.ctrlClass);
		}
		//设置详细信息界面类
		if(src.infoClass!=null){
			setInfoClass(src.infoClass);
		}
	}

	/**
	 * 由指定设备更新基本信息和状态
	 * @param dev
	 */
	public void updateAllInfoByDev(Devices dev){
		// Basic fields first, then the subclass status update from the same source device.
		updateBasicsByDev(dev);
		updateStatsByDev(dev);
	}
	
	public Devices getParent(){
		// Checks length without trim, so a top-level device returns itself rather than null.
		if(this.pid==null||this.pid.length()<1){
			return this;
		}
		
		// Holds the App.devList lock during the scan so code synchronizing on the list cannot
		// change it mid-iteration; the match is returned through clone() rather than as the list
		// entry itself.
		synchronized (App.devList) {
			
			for (Iterator<Devices> itO = App.devList.iterator(); itO.hasNext();) {
				Devices pdev = itO.next();
				// Case-insensitive, so a pid stored in any case still finds its parent.
				if (pdev.getId().equalsIgnoreCase(this.pid)) {
					return pdev.clone();
				}
			}
		}
		
		return null;
	}
	
	public boolean isLanReachable(){
		// A top-level device is its own parent here, so its own laninfo is checked; a sub-device
		// is reachable only through its parent's LAN channel.
		Devices pdev = this.getParent();
		if(pdev==null)
			return false;
		
		LanInfo li = pdev.getLaninfo();
		if (li != null
				&& li.getChannel() != null
				&& li.getChannel().isConnected()
				&& li.getDevKey() != null) {
			return true;
		}
		
		return false;
	}
	
	public String printInfo() {
		String ret;
		// Reads the raw id field, not the uppercasing getter.
		if (this.netinfo == null)
			ret = "id:" + this.id;
		else
			ret = "id:" + this.id + ",apmac:" + this.netinfo.getApmac()
					+ ",devip:" + this.netinfo.getDevip();

		return ret;
	}
	
	/**
	 * 将该对象序列化为JSON字符串
	 * @return
	 */
	public String toJSON(){
		// Writes only @Expose fields, including those declared in subclasses, because Gson
		// serializes the runtime class; pretty printing adds line breaks and indentation.
		Gson gson = new GsonBuilder()
		.excludeFieldsWithoutExposeAnnotation()
		.setPrettyPrinting().create();		
		return gson.toJson(this);
	}
	
	/**
	 * 打包真实的属性数据部分。由于各个类的多样性，由具体的子类来实现。
	 * @return
	 */
	public abstract byte[] composeRealAttr();
	
	public static Devices decomposeRealDev(byte[] devInfo){
		// The first DevProtocal.DevIdLen bytes hold the device id, which is hex-encoded to find a
		// known device; the remaining bytes go to that device's decomposeRealAttr. devInfo must be
		// at least DevIdLen bytes long.
		byte[] idBytes = new byte[DevProtocal.DevIdLen];
		ByteUtils.copyArray(devInfo, 0, idBytes, 0, idBytes.length);
		String idStr = ByteUtils.getHexString(idBytes);
		Devices d = Utils.getDevCloneFromGlobalDevList(idStr);
		// Unknown ids fall back to a Dev24GType00 prototype, so decoding still returns an object.
		if(d==null){
			Lol.i(TAG, "无法识别的设备类型,使用默认类型0！");
			d = new Dev24GType00();
		}
		
		byte[] attr = ByteUtils.getSubArray(devInfo, DevProtocal.DevIdLen, devInfo.length-DevProtocal.DevIdLen);
		return d.decomposeRealAttr(attr);
	}
	
	/**
	 * 解包真实的属性数据（去除mac地址后的设备相关数据）
	 * @param attr
	 * @return
	 */
	public abstract Devices decomposeRealAttr(byte[] attr);
	
	public String toString() {
		// Example: name "Lamp" and place "Hall" give "Lamp  (Hall)" with two spaces; null values
		// print as "null".
		return new StringBuilder()
		.append(name)
		.append("  (").append(place).append(")")
		.toString();
	}
	
}
