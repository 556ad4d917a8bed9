/*
 * Represents a network camera as a Devices subclass. It holds the camera id and password, video
 * quality and frame rate, and Wi-Fi and IP settings. It has no binary attribute payload:
 * composeRealAttr returns an empty array and decomposeRealAttr ignores its input. Its list row
 * shows only the online icon, and an offline row resets the device, which also restores the
 * default fps and quality.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoFFActivity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;

import www.glinkwin.com.netcamera.VideoView;

/**
 * 网络摄像机设备
 */
public class Dev24GTypeFF extends Devices {
	private static final long serialVersionUID = 1L;

	public static final byte devType = (byte) 0xFF;

	public Dev24GTypeFF() {
		super();
		type = 255;
		fps = 6;
		quality = 2;
		typeDes = App.mContext.getString(R.string.devices_type_str_tff);
		iconID = R.drawable.device_camera;
		ctrlClass = VideoView.class;
		infoClass = DevSettingShowInfoFFActivity.class;
	}

	/**
	 * Sets only type, the identity fields and the video defaults. typeDes, iconID, ctrlClass and
	 * infoClass are not assigned here, unlike in the no-argument constructor.
	 */
	public Dev24GTypeFF(String name, String sn, String pwd) {
		super();
		type = 255;
		this.name = name;
		this.sn = sn;
		this.pwd = pwd;
		fps = 6;
		quality = 2;
	}
	

	/**
	 * sn:摄像机的ID
	 */
	@Expose
	protected String sn;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * pwd:视频通路密码
	 */
	@Expose
	protected String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * wifi_ssid:wifi名称
	 */
	protected String wifi_ssid;

	/**
	 * wifi_psk:wifi安全设置
	 */
	protected int wifi_psk;

	/**
	 * wifi_pwd:wifi密码
	 */
	protected String wifi_pwd;

	/**
	 * net_ip:网络IP
	 */
	protected String net_ip;

	/**
	 * net_mask:网络子网掩码
	 */
	protected String net_mask;

	/**
	 * net_getway:网络默认网关
	 */
	protected String net_getway;

	/**
	 * net_dns:网络域名系统
	 */
	protected String net_dns;
	protected String states;
	/**
	 * Starts at -1. It is carried over by clone and left alone by reset.
	 */
	protected int cam_sts = -1;

	/**
	 * quality:视频质量
	 */
	@Expose
	protected int quality = 2;

	/**
	 * fps:每秒帧数
	 */
	@Expose
	protected int fps = 6;

	public String getWifi_ssid() {
		return wifi_ssid;
	}

	public void setWifi_ssid(String wifi_ssid) {
		this.wifi_ssid = wifi_ssid;
	}

	public int getWifi_psk() {
		return wifi_psk;
	}

	public void setWifi_psk(int wifi_psk) {
		this.wifi_psk = wifi_psk;
	}

	public String getWifi_pwd() {
		return wifi_pwd;
	}

	public void setWifi_pwd(String wifi_pwd) {
		this.wifi_pwd = wifi_pwd;
	}

	public String getNet_ip() {
		return net_ip;
	}

	public void setNet_ip(String net_ip) {
		this.net_ip = net_ip;
	}

	public String getNet_mask() {
		return net_mask;
	}

	public void setNet_mask(String net_mask) {
		this.net_mask = net_mask;
	}

	public String getNet_getway() {
		return net_getway;
	}

	public void setNet_getway(String net_getway) {
		this.net_getway = net_getway;
	}

	public String getNet_dns() {
		return net_dns;
	}

	public void setNet_dns(String net_dns) {
		this.net_dns = net_dns;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public int getCam_sts() {
		return cam_sts;
	}

	public void setCam_sts(int cam_sts) {
		this.cam_sts = cam_sts;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}

	@Override
	public void reset() {
		online = false;
		fps = 6;
		quality = 2;
		if (power != null) {
			for (int i = 0; i < power.length; i++) {
				power[i].setOn(false);
			}
		}

	}

	@Override
	public void updateStatsByDev(Devices dev) {
		Dev24GTypeFF tFF = (Dev24GTypeFF) dev;
		sn = tFF.getSn();
		pwd = tFF.getPwd();

	}

	@Override
	public Devices clone() {
		Dev24GTypeFF dt = new Dev24GTypeFF();
		getCloneWithBasicInfo(this, dt);
		dt.setWifi_psk(wifi_psk);
		if (sn != null)
			dt.setSn(sn.substring(0));
		if (pwd != null)
			dt.setPwd(pwd.substring(0));
		if (wifi_pwd != null)
			dt.setWifi_pwd(wifi_pwd.substring(0));
		if (wifi_ssid != null)
			dt.setWifi_ssid(wifi_ssid.substring(0));
		if (net_dns != null)
			dt.setNet_dns(net_dns.substring(0));
		if (net_getway != null)
			dt.setNet_getway(net_getway.substring(0));
		if (net_ip != null)
			dt.setNet_ip(net_ip.substring(0));
		dt.setFps(fps);
		dt.setQuality(quality);
		dt.setNet_mask(net_mask);
		dt.setStates(states);
		dt.setCam_sts(cam_sts);
		return dt;
	}

	@Override
	public String toStatusString() {
		return "";
	}

	@Override
	public byte[] composeRealAttr() {
		return new byte[0];
	}

	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {		
		return this;
	}

	@Override
	public void setupItemIcons(View v,
			final CallBackSet.OnWidgetItemClicked listener, final int pos,
			final CallBackSet.OnViewVisibility listAdapter) {
		ImageView online = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_online);

		if (isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);
		} else {
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}
	}

}
