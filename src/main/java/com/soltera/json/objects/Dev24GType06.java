/*
 * Models device type 6, a lamp with one switchable way and a set of one-byte settings (two
 * brightness values, colour temperature, RGB, mode, frequency and reserve), and converts it
 * between an 11-byte attribute block and the list display. composeRealAttr and decomposeRealAttr
 * use the same byte order, with subtype first and the on bits second. The constructor,
 * composeRealAttr and decomposeRealAttr build power with powerways entries, reset replaces it only
 * when it is missing or wrongly sized, and updateStatsByDev copies only a source array of that
 * length. Fields shadowed by local byte buffers are reached through this.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT06Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType06 extends Devices {
	public final static byte devType = 6 ;	
	private static final long serialVersionUID = 1L;
	
	@Expose
	protected int brightness1 = 0; 
	@Expose
	protected int colortemp = 0;
	@Expose
	protected int brightness2 = 0;
	@Expose
	protected int freq = 0;
	@Expose
	protected int mode = 0; 
	@Expose
	protected int r = 0; 
	@Expose
	protected int g = 0;
	@Expose
	protected int b = 0;
	@Expose
	protected int reserve = 0;
	
	public Dev24GType06() {		
		type = devType;
		// Set before initPowers runs, so the array gets exactly one Power for way 0, switched off.
		powerways = 1;
		typeDes = App.mContext.getString(R.string.devices_type_str_t06) ;
		iconID = R.drawable.device_rgb_lamp;
		ctrlClass = DevSettingT06Activity.class;
		infoClass = DevSettingShowInfoActivity.class;
		initPowers();
	}		
	
	private void initPowers() {
		power = new Power[powerways];

		for (int i = 0; i < powerways; i++) {
			Power p = new Power();
			p.setWay(i);
			p.setOn(false);
			power[i] = p;
		}
	}
	
	public int getBrightness1() {
		return brightness1;
	}

	public void setBrightness1(int brightness1) {
		this.brightness1 = brightness1;
	}
	
	public int getBrightness2() {
		return brightness2;
	}

	public void setBrightness2(int brightness2) {
		this.brightness2 = brightness2;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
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

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getG() {
		return g;
	}

	public void setG(int g) {
		this.g = g;
	}

	public int getB() {
		return b;
	}

	public void setB(int b) {
		this.b = b;
	}

	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}

	@Override
	public void reset() {
		online = false;
		brightness1 = 0;
		colortemp = 0;
		brightness2 = 0;
		freq = 0;
		mode = 0;
		r = 0;
		g = 0;
		b = 0;
		reserve = 0;

		// Every setting goes to 0, but an array that already has powerways entries is kept with
		// its current on states; only a missing or wrongly sized array is replaced by off entries.
		if (power == null || power.length != powerways) {
			power = new Power[powerways];
			for (int i = 0; i < powerways; i++) {
				Power p = new Power();
				p.setWay(i);
				p.setOn(false);
				power[i] = p;
			}
		}
	}
	
	@Override
	public void updateStatsByDev(Devices dev) {
		// Any exception, such as dev not being a Dev24GType06, is swallowed, leaving whatever
		// settings were already copied; the power copy below still runs.
		try{
			Dev24GType06 t06 = (Dev24GType06)dev;	
			
			subtype = t06.getSubtype();
			brightness1 = t06.getBrightness1();
			colortemp = t06.getColortemp(); 
			brightness2 = t06.getBrightness2();
			freq = t06.getFreq();
			mode = t06.getMode();
			r = t06.getR();
			g = t06.getG();
			b = t06.getB();
			reserve = t06.getReserve();

		}catch (Exception e){}

		// A null source array or one of a different length leaves this instance's powers
		// untouched, so power keeps its one-way size.
		if (dev.power != null && dev.power.length == powerways) {
			power = new Power[dev.power.length];
			for (int i = 0; i < dev.power.length; i++) {
				Power p = new Power();
				p.setWay(dev.power[i].getWay());
				p.setOn(dev.power[i].isOn());
				power[i] = p;
			}
		}
	}	
	
	@Override
	public Devices clone() {
		Dev24GType06 dt = new Dev24GType06();

		getCloneWithBasicInfo(this, dt);
		dt.setSubtype(subtype);
		dt.setBrightness1(brightness1);
		dt.setColortemp(colortemp);
		dt.setBrightness2(brightness2);
		dt.setFreq(freq);
		dt.setMode(mode);
		dt.setR(r);
		dt.setG(g);
		dt.setB(b);
		dt.setReserve(reserve);
		
		// The new instance already holds one off way from its constructor, so when power is null
		// the clone keeps that array rather than null; both paths return the same object.
		if(power!=null){
			dt.power = new Power[power.length];
			for (int i = 0; i < power.length; i++) {
				Power p = new Power();
				p.setWay(power[i].getWay());
				p.setOn(power[i].isOn());
				dt.power[i] = p;
			}

			return dt;
		}
		
		return dt;
	}

	@Override
	public String toStatusString() {
		String result = "";		
		String unit = App.mContext.getString(R.string.devices_cls_t_unit);
		String on = App.mContext.getString(R.string.devices_cls_t_on);
		String off = App.mContext.getString(R.string.devices_cls_t_off);
		String bright = App.mContext.getString(R.string.devices_cls_t4_bright);
		
		for(int i=0;i<power.length;i++){
			int wayNo = power[i].getWay()+1;
			if(power[i].isOn()){
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+on+"] ";
			}else{
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+off+"] ";
			}
		}
		
		// Brightness is always appended: brightness1 when positive, otherwise brightness2, e.g.
		// values 0 and 80 give "bright:80".
		if(brightness1>0){
			result = result+bright+":"+brightness1;
		}else{
			result = result+bright+":"+brightness2;
		}
		
		return result;
	}

	@Override
	public byte[] composeRealAttr() {
		byte[] subtype = new byte[1];
		byte[] on = new byte[1];
				
		byte[] bright1 = new byte[1];
		byte[] colortemp = new byte[1];
		byte[] bright2 = new byte[1];
		byte[] r = new byte[1];
		byte[] g = new byte[1];
		byte[] b = new byte[1];
		byte[] mode  = new byte[1];
		byte[] freq = new byte[1];
		byte[] reserv = new byte[1];

		// Guarantees one off way so the loop below has an entry to encode and never reads a null
		// array.
		if(power==null){
			initPowers();
		}

		// Way i sets or clears bit i counted from the top, so way 0 on gives 0x80 in the on byte.
		for(int i=0;i<power.length;i++){
			if(power[i].isOn()){
				this.enBitInByte(power[i].getWay(), on);
			}else{
				this.disBitInByte(power[i].getWay(), on);
			}
		}
		
		ByteUtils.putUByte(subtype,this.subtype,0);
		ByteUtils.putUByte(bright1,this.brightness1,0);
		ByteUtils.putUByte(colortemp,this.colortemp,0);
		ByteUtils.putUByte(bright2,this.brightness2,0);
		ByteUtils.putUByte(r,this.r,0);
		ByteUtils.putUByte(g,this.g,0);
		ByteUtils.putUByte(b,this.b,0);
		ByteUtils.putUByte(mode,this.mode,0);
		ByteUtils.putUByte(freq,this.freq,0);
		ByteUtils.putUByte(reserv,this.reserve,0);
		
		// Wire order is subtype, on bits, brightness1, colour temperature, brightness2, r, g, b,
		// mode, freq, reserve; decomposeRealAttr reads the same offsets 0 to 10.
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(subtype);
		l.add(on);
		l.add(bright1);
		l.add(colortemp);
		l.add(bright2);
		l.add(r);
		l.add(g);
		l.add(b);
		l.add(mode);
		l.add(freq);
		l.add(reserv);
		
		return ByteUtils.toArray(l);
	}
		

	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		byte[] subtype = new byte[1];				
		byte[] on = new byte[1];
		byte[] bright1  = new byte[1];
		byte[] colortemp = new byte[1];
		byte[] bright2  = new byte[1];
		byte[] r  = new byte[1];
		byte[] g  = new byte[1];
		byte[] b  = new byte[1];
		byte[] mode = new byte[1];
		byte[] speed = new byte[1];
		byte[] reserv = new byte[2];
		
		// Fewer than 11 bytes leave every buffer zero, so the device decodes as off with every
		// setting at 0.
		if(devInfo.length>=11){
			ByteUtils.copyArray(devInfo,0,subtype,0,1);
			ByteUtils.copyArray(devInfo,1,on,0,1);
			ByteUtils.copyArray(devInfo,2,bright1,0,1);
			ByteUtils.copyArray(devInfo,3,colortemp,0,1);
			ByteUtils.copyArray(devInfo,4,bright2,0,1);
			ByteUtils.copyArray(devInfo,5,r,0,1);
			ByteUtils.copyArray(devInfo,6,g,0,1);
			ByteUtils.copyArray(devInfo,7,b,0,1);
			ByteUtils.copyArray(devInfo,8,mode,0,1);
			ByteUtils.copyArray(devInfo,9,speed,0,1);
			ByteUtils.copyArray(devInfo,10,reserv,0,1);
		}		
		
		// Each of the powerways ways takes its on state from bit i of the on byte, counted from
		// the most significant bit.
		power = new Power[powerways];
		
		for(int i=0;i<powerways;i++) {
			Power p = new Power();
			p.setWay(i);
			if (getBitInByte(i, on) == 1 ) {
				p.setOn(true);
			}else{
				p.setOn(false);
			}
			power[i] = p;
		}
			
		this.subtype = ByteUtils.getUByte(subtype,0);
		brightness1 = ByteUtils.getUByte(bright1,0);
		this.colortemp = ByteUtils.getUByte(colortemp,0);
		brightness2 = ByteUtils.getUByte(bright2,0);
		this.r = ByteUtils.getUByte(r,0);
		this.g = ByteUtils.getUByte(g,0);
		this.b = ByteUtils.getUByte(b,0);
		this.mode = ByteUtils.getUByte(mode,0);
		freq = ByteUtils.getUByte(speed,0);
		// Only the first of the two reserv bytes was filled above.
		reserve =  ByteUtils.getUShort(reserv,0);
		
		return this;
	}
	
	@Override
	public void setupItemIcons(View v,
							   final CallBackSet.OnWidgetItemClicked listener, final int pos, CallBackSet.OnViewVisibility listAdapter) {
		//setup online
		ImageView online = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_online);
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

		// After the null check above power can no longer be null here, so this catches the empty
		// array and shows it as off.
		if ((power == null) || (power.length < 1))
		ivpower.setImageResource(R.drawable.ic_blue_power_off);

		if (power != null && power.length == 1){
			if(power[0].isOn() && isOnline())
				ivpower.setImageResource(R.drawable.ic_blue_power_on);
			else
				ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}
	}

	
	/**
	 * Bit numbers count from the most significant bit: bitNo 0 is mask 0x80 and bitNo 7 is 0x01.
	 */
	public void enBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((0x80>>bitNo)|bits[0]);
	}
	
	public void disBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((~(0x80>>bitNo))&bits[0]);
	}
	
	/**
	 * Returns 0 or 1 by dividing the masked value by the mask.
	 */
	public int getBitInByte(int bitNo,byte[] bits){
		int result = (0x80>>bitNo)&bits[0];		
		return (result/(0x80>>bitNo));
	}

	public int countBitsInByte(byte b){
		int result = 0;
		for(int i=0;i<8;i++){
			if((b&(1<<i))!=0) result++;
		}
		return result;
	}	
}
