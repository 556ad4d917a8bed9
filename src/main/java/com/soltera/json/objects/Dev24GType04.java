/*
 * Models device type 4 as one switched output plus a light level, and converts that state between
 * a two-byte attribute block and the list display. decomposeRealAttr fills power and light from
 * received bytes, and composeRealAttr writes them back in the same order. toStatusString and
 * setupItemIcons render the state. updateStatsByDev and clone copy power into new Power objects,
 * so two instances never share them, and bit positions count from the most significant bit, so bit
 * 0 is mask 0x80.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT04Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType04 extends Devices {
	public final static byte devType = 4 ;	
	private static final long serialVersionUID = 1L;
	@Expose
	protected int light = 0;
	
	public Dev24GType04() {		
		type = devType;
		typeDes = App.mContext.getString(R.string.devices_type_str_t04) ;
		iconID = R.drawable.device_controlled_light;	
		ctrlClass = DevSettingT04Activity.class;
		infoClass = DevSettingShowInfoActivity.class;
	}			

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}
	
	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}

	@Override
	public void reset() {
		// Keeps the existing power array and only switches each entry off, so the number of ways
		// survives going offline while light drops to 0.
		online = false;
		light = 0;
		if(power!=null){
		  for(int i=0;i<power.length;i++){
			 power[i].setOn(false);
		    }
		}
	}
	
	@Override
	public void updateStatsByDev(Devices dev) {				
		// Builds new Power objects rather than reusing dev's, so later changes to dev do not reach
		// this instance; dev and its power array must be non-null, and the cast below needs dev to
		// be a Dev24GType04 or it throws ClassCastException.
		power = new Power[dev.power.length];
		for(int i=0;i<dev.power.length;i++){
			Power p = new Power();
			p.setWay(dev.power[i].getWay());
			p.setOn(dev.power[i].isOn());
			power[i] = p;
		}	
		Dev24GType04 t04 = (Dev24GType04)dev;
		light = t04.getLight();
	}	
	
	@Override
	public Devices clone() {
		Dev24GType04 dt = new Dev24GType04();

		getCloneWithBasicInfo(this, dt);
		dt.power = new Power[power.length];
		for (int i = 0; i < power.length; i++) {
			Power p = new Power();
			p.setWay(power[i].getWay());
			p.setOn(power[i].isOn());
			dt.power[i] = p;
		}
		
		dt.setLight(light);
		return dt;
	}

	@Override
	public String toStatusString() {
		String result = "";
		boolean isOn = false;
		String unit = App.mContext.getString(R.string.devices_cls_t_unit);
		String on = App.mContext.getString(R.string.devices_cls_t_on);
		String off = App.mContext.getString(R.string.devices_cls_t_off);
		String bright = App.mContext.getString(R.string.devices_cls_t4_bright);
		
		// Each way becomes a bracketed entry numbered from 1, with only the first prefixed by the
		// unit text; brightness is appended only when some way is on, e.g. way 0 on with light 120
		// gives "[unit 1:on] bright:120" in the localized words.
		for(int i=0;i<power.length;i++){
			int wayNo = power[i].getWay()+1;
			if(power[i].isOn()){
				isOn = true;
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+on+"] ";
			}else{
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+off+"] ";
			}
		}		
		
		if(isOn){
			result = result+bright+":"+light;
		}
		return result;
	}

	@Override
	public byte[] composeRealAttr() {
		byte[] on = new byte[1];				
		byte[] bright = new byte[1];
		
		// Only the first way is encoded, in bit 0 (mask 0x80) of the first byte; with no powers
		// that byte stays 0.
		if(power.length>0){
			if(power[0].isOn()){
				this.enBitInByte(0, on);
			}else{
				this.disBitInByte(0, on);
			}
		}	
		ByteUtils.putUByte(bright,light,0);	
		
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(on);	
		l.add(bright);
		return ByteUtils.toArray(l);
	}

	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		byte[] on = new byte[1];				
		byte[] bright = new byte[1];
		
		// Inputs shorter than two bytes leave both buffers zero, which decodes as off with light
		// 0.
		if(devInfo.length>=2){
			ByteUtils.copyArray(devInfo,0,on,0,1);
			ByteUtils.copyArray(devInfo,1,bright,0,1);			
		}		
		
		// Always rebuilds exactly one Power whatever the previous array held; its way is not set
		// here.
		power = new Power[1];

		if(getBitInByte(0,on)==1){
			Power p = new Power();
			p.setOn(true);
			power[0] = p;
		}else{
			Power p = new Power();
			p.setOn(false);
			power[0] = p;
		}
		
		light  = ByteUtils.getUByte(bright,0);
		
		return this;
	}
	
	@Override
	public void setupItemIcons(View v,
							   final CallBackSet.OnWidgetItemClicked listener, final int pos, CallBackSet.OnViewVisibility listAdapter) {
		//setup online
		ImageView online = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_online);
		// A device without powers is treated as offline, and going offline also resets the state
		// so the row shows off with light 0.
		if (getPower() == null || getPower().length < 1) {
			setOnline(false);
		}
		if (isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);									
		} else {
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}

		// setup power
		ImageView ivpower = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_power);
		if (getPower() == null) {
			setPower(new Power[0]);
		}

		ivpower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPowerClicked(v, pos);
				}
			}
		});
		
		// The power icon is set only when there is exactly one way; for any other count the image
		// view keeps whatever image it already had.
		if (power != null && power.length == 1){
			if(power[0].isOn() && isOnline())
				ivpower.setImageResource(R.drawable.ic_blue_power_on);
			else
				ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}
	}

	
	public void enBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((0x80>>bitNo)|bits[0]);
	}
	
	public void disBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((~(0x80>>bitNo))&bits[0]);
	}
	
	/**
	 * Returns 0 or 1: masking leaves either 0 or the mask itself, and dividing by the mask
	 * normalises it, e.g. bitNo 2 on 0x24 gives 0x20/0x20 = 1.
	 */
	public int getBitInByte(int bitNo,byte[] bits){
		int result = (0x80>>bitNo)&bits[0];		
		return (result/(0x80>>bitNo));
	}

	/**
	 * Counts set bits among the low eight, e.g. 0xA0 gives 2.
	 */
	public int countBitsInByte(byte b){
		int result = 0;
		for(int i=0;i<8;i++){
			if((b&(1<<i))!=0) result++;
		}
		return result;
	}	
}
