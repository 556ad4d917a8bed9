/*
 * Models a one-way 2.4G light of type 0x0D that carries brightness, colour temperature and mode
 * alongside its single power way. Its state travels as a four-byte record. composeRealAttr packs
 * the power bitmask and the three values, and decomposeRealAttr reads them back at the same
 * offsets and rebuilds the power array. reset and updateStatsByDev only replace power when it does
 * not have powerways entries. setupItemIcons draws the list icons from that state and resets the
 * device whenever it shows as offline.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0DActivity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType0D extends Devices{
	public final static byte devType = 0x0D;
	/**
	 * T0D子设备使用规则：
	 * 第1路负责开关
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	protected int brightness		= 0;
	@Expose
	protected int colortemp			= 0;
	@Expose
	protected int mode				= 0;
	/**
	 * Fixes the device at one power way but creates no power array; that is built later by reset,
	 * initPowers, decomposeRealAttr or updateStatsByDev.
	 */
	public Dev24GType0D(){
		type						= devType;
		powerways					= 1;
		typeDes						= App.mContext.getString(R.string.devices_type_str_t0d);
		iconID      				= R.drawable.device_light;
		ctrlClass					= DevSettingT0DActivity.class;
		infoClass					= DevSettingShowInfoActivity.class;
	}
	/**
	 * Builds powerways entries numbered from 0, all switched off; composeRealAttr uses it when
	 * power is unset.
	 */
	private void initPowers(){
		power = new Power[powerways];
		for(int i=0; i<powerways; i++){
			Power p = new Power();
			p.setWay(i);
			p.setOn(false);
			power[i] = p;
		}
	}
	public int getBrightness() {
		return brightness;
	}
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	public int getColortemp() {
		return colortemp;
	}
	public void setColortemp(int colortemp) {
		this.colortemp = colortemp;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}
	/**
	 * Clears online and the three light values, but rebuilds power only when it is missing or the
	 * wrong length, so an existing one-entry array keeps its on state.
	 */
	@Override
	public void reset() {
		online						= false;
		brightness					= 0;
		colortemp					= 0;
		mode						= 0;
		if(power == null || power.length != powerways){
			power = new Power[powerways];
			for(int i=0; i<powerways; i++){
				Power p = new Power();
				p.setWay(i);
				p.setOn(false);
				power[i] = p;
			}	
		}
	}
	@Override
	public void updateStatsByDev(Devices dev) {
		// If dev is not a Dev24GType0D the cast fails and the catch leaves brightness, colour
		// temperature and mode unchanged, while the power copy below still runs.
		try {
			Dev24GType0D t0d = (Dev24GType0D) dev;
			this.brightness		= t0d.getBrightness();
			this.colortemp		= t0d.getColortemp();
			this.mode			= t0d.getMode();
		} catch (Exception e) { }
		// Power is copied only when dev has exactly powerways entries, otherwise this device keeps
		// its own; new Power objects keep the two devices from sharing state.
		if(dev.power == null || dev.power.length != powerways){ }
		else{
			power = new Power[dev.power.length];
			for(int i=0; i<dev.power.length; i++){
				Power p = new Power();
				p.setWay(dev.power[i].getWay());
				p.setOn(dev.power[i].isOn());
				power[i] = p;
			}
		}
	}
	@Override
	public Devices clone() {
		Dev24GType0D dt = new Dev24GType0D();
		getCloneWithBasicInfo(this, dt);
		dt.setBrightness(this.brightness);
		dt.setColortemp(this.colortemp);
		dt.setMode(this.mode);
		// With no source power the clone keeps whatever power its constructor left; otherwise each
		// way is copied into a new Power so toggling the clone leaves this device alone.
		if(this.power == null){ }
		else{
			dt.power = new Power[this.power.length];
			for(int i=0; i<this.power.length; i++){
				Power p = new Power();
				p.setWay(this.power[i].getWay());
				p.setOn(this.power[i].isOn());
				dt.power[i] = p;
			}
		}
		return dt;
	}
	@Override
	public String toStatusString() {
		String result				= "";
		String unit					= App.mContext.getString(R.string.devices_cls_t_unit);
		String on					= App.mContext.getString(R.string.devices_cls_t_on);
		String off					= App.mContext.getString(R.string.devices_cls_t_off);
		String bright				= App.mContext.getString(R.string.devices_cls_t4_bright);
		int wayNo;
		// Expects power to be set. Ways are shown from 1 and only the first carries the unit
		// label, so one way on with brightness 128 gives [unit 1:on] bright:128, with the
		// localized words in place of unit, on and bright.
		for(int i=0; i<power.length; i++){
			wayNo = power[i].getWay()+1;
			if(power[i].isOn()){
				result += "[" + (i==0? unit + " ": "") + wayNo + ":" + on + "] ";
			}else{
				result += "[" + (i==0? unit + " ": "") + wayNo + ":" + off + "] ";
			}
		}
		result += bright+":"+this.brightness;
		return  result;
	}
	@Override
	public byte[] composeRealAttr() {
		byte[] on			= new byte[1];
		byte[] bright		= new byte[1];
		byte[] colortemp	= new byte[1];
		byte[] mode			= new byte[1];
		if(power == null){ initPowers(); }
		// Each way sets or clears its own bit of the first byte, counted from the most significant
		// bit, so way 0 on gives 0x80.
		for(int i=0; i<power.length; i++){
			if(power[i].isOn()){
				enBitInByte(power[i].getWay(), on);
			}else{
				disBitInByte(power[i].getWay(), on);
			}
		}
		ByteUtils.putUByte(bright, this.brightness, 0);
		ByteUtils.putUByte(colortemp, this.colortemp, 0);
		ByteUtils.putUByte(mode, this.mode, 0);
		// Order is on-bitmask, brightness, colour temperature, mode; decomposeRealAttr reads
		// offsets 0 to 3 in that order, so both must change together.
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(on);
		l.add(bright);
		l.add(colortemp);
		l.add(mode);
		return ByteUtils.toArray(l);
	}
	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		byte[] on			= new byte[1];
		byte[] bright		= new byte[1];
		byte[] colortemp	= new byte[1];
		byte[] mode			= new byte[1];
		// Input shorter than four bytes is ignored and every buffer stays zero, so the device
		// decodes as off with all three values 0; bytes past the fourth are never read.
		if(devInfo.length >= 4){
			ByteUtils.copyArray(devInfo, 0, on, 0, 1);
			ByteUtils.copyArray(devInfo, 1, bright, 0, 1);
			ByteUtils.copyArray(devInfo, 2, colortemp, 0, 1);
			ByteUtils.copyArray(devInfo, 3, mode, 0, 1);
		}
		power = new Power[this.powerways];
		for(int i=0; i<powerways; i++){
			Power p = new Power();
			p.setWay(i);
			// Way i is on when bit (0x80 >> i) of the first byte is set, e.g. 0x80 switches way 0
			// on.
			if(this.getBitInByte(i, on) == 1){
				p.setOn(true);
			}else{
				p.setOn(false);
			}
			this.power[i] = p;
		}
		this.brightness		= ByteUtils.getUByte(bright, 0);
		this.colortemp		= ByteUtils.getUByte(colortemp, 0);
		this.mode			= ByteUtils.getUByte(mode, 0);
		return this;
	}
	@Override
	public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos, CallBackSet.OnViewVisibility listAdapter) {
		ImageView online	= (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
		// A device without power entries is shown as offline; going offline calls reset, which
		// also recreates a missing power array.
		if(this.getPower() == null || this.getPower().length < 1) this.setOnline(false);
		if(this.isOnline()) online.setImageResource(R.drawable.ic_blue_connection);
		else{
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}
		ImageView ivpower	= (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_power);
		ivpower.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){ if(listener != null) listener.onPowerClicked(v, pos); }
		});
		// The power icon changes only for exactly one way and shows on only while that way is on
		// and the device is online; otherwise the view keeps its previous image.
		if(this.power == null || this.power.length != 1){}
		else{
			if(this.power[0].isOn() && this.isOnline()) ivpower.setImageResource(R.drawable.ic_blue_power_on);
			else ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}
	}
	/**
	 * Sets bit bitNo of bits[0], counted from the most significant bit: bitNo 2 ORs in 0x20.
	 */
	public void enBitInByte(int bitNo, byte[] bits){
		bits[0] = (byte) ((0x80 >>bitNo) | bits[0]);
	}
	public void disBitInByte(int bitNo, byte[] bits){
		bits[0] = (byte) (~(0x80 >>bitNo) & bits[0]);
	}
	public int getBitInByte(int bitNo, byte[] bits){
		// Masking keeps the chosen bit and dividing by the mask turns it into 1 or 0; for bits[0]
		// = 0xA0, bitNo 2 gives 0x20/0x20 = 1 and bitNo 1 gives 0.
		return ((0x80 >>bitNo) & bits[0])/(0x80 >>bitNo);
	}
	/**
	 * Counts set bits among the eight low positions, e.g. 0x81 gives 2; a negative byte still
	 * counts right because only bits 0 to 7 are tested.
	 */
	public int countBitsInByte(byte b){
		int count = 0;
		for(int i=0; i<8; i++){
			if(((0x01<<i) & b) != 0) count++;
		}
		return count;
	}
}
