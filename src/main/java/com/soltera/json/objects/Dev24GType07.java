/*
 * Models device type 7, which has up to eight ways and no other attributes, and converts its power
 * state between a two-byte block and the list display. The first byte marks which ways exist and
 * the second which of them are on, each bit numbered from the most significant. decomposeRealAttr
 * sizes the power array from the count of marked ways, and composeRealAttr rebuilds both bytes
 * from that array. clone and updateStatsByDev copy into new Power objects, so instances share
 * none.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT07Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType07 extends Devices {
	public final static byte devType = 7 ;	
	private static final long serialVersionUID = 1L;
	
	public Dev24GType07() {
		type = devType;
		typeDes = App.mContext.getString(R.string.devices_type_str_t07) ;
		iconID = R.drawable.device_tvlock;	
		ctrlClass = DevSettingT07Activity.class;
		infoClass = DevSettingShowInfoActivity.class;	
	}			

	@Override
	public boolean getPowerByWay(int way) {
			return false;
	}

	@Override
	public void reset() {
		// Keeps the way layout and only switches every way off.
		online = false;
		if(power!=null){
		  for(int i=0;i<power.length;i++){
			 power[i].setOn(false);
		  }
		}

	}
	
	@Override
	public void updateStatsByDev(Devices dev) {
		// dev and its power array must be non-null; only powers are copied because this type holds
		// no other state.
		power = new Power[dev.power.length];
		for(int i=0;i<dev.power.length;i++){
			Power p = new Power();
			p.setWay(dev.power[i].getWay());
			p.setOn(dev.power[i].isOn());

			power[i] = p;
		}
	}	
	
	@Override
	public Devices clone() {
		Dev24GType07 dt = new Dev24GType07();
		
		getCloneWithBasicInfo(this, dt);

		dt.power = new Power[power.length];
		for(int i=0;i<power.length;i++){
			Power p = new Power();
			p.setWay(power[i].getWay());
			p.setOn(power[i].isOn());
			dt.power[i] = p;
		}
		
		return dt;
	}

	@Override
	public String toStatusString() {
		String result = "";
		String unit = App.mContext.getString(R.string.devices_cls_t_unit);
		String on = App.mContext.getString(R.string.devices_cls_t_on);
		String off = App.mContext.getString(R.string.devices_cls_t_off);
		
		for(int i=0;i<power.length;i++){
			int wayNo = power[i].getWay()+1;
			if(power[i].isOn()){
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+on+"] ";
			}else{
				result = result+"["+(i==0?unit+" ":"")+wayNo+":"+off+"] ";
			}
		}		
		
		return result;
	}

	@Override
	public byte[] composeRealAttr() {
		byte[] ways = new byte[1];
		byte[] status = new byte[1];
		
		// Example: ways 0 and 2 present with way 2 on give ways 0xA0 (0x80|0x20) and status 0x20.
		for(int i=0;i<power.length;i++){
			this.enBitInByte(power[i].getWay(), ways);
			if(power[i].isOn()){
				this.enBitInByte(power[i].getWay(), status);
			}else{
				this.disBitInByte(power[i].getWay(), status);
			}
		}
		
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(ways);
		l.add(status);
		return ByteUtils.toArray(l);
	}

	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		byte[] ways = new byte[1];				
		byte[] status = new byte[1];
		
		// Inputs under two bytes decode as zero ways, leaving an empty power array.
		if(devInfo.length>=2){
			ByteUtils.copyArray(devInfo,0,ways,0,1);
			ByteUtils.copyArray(devInfo,1,status,0,1);
		}		
		
		// countBitsInByte tests bits from the bottom and getBitInByte from the top, but both cover
		// all eight bits, so the count equals the number of entries filled below; 0xA0 yields two
		// powers, ways 0 and 2.
		power = new Power[this.countBitsInByte(ways[0])];
		int pos = 0;
		for(int i=0;i<8;i++) {
			if(this.getBitInByte(i, ways)==1){
				Power p = new Power();
				p.setWay(i);
				if(this.getBitInByte(i, status)==1){
					p.setOn(true);
				}else{
					p.setOn(false);
				}				
				power[pos] = p;
				pos++;
			}
		}
		
		return this;
	}
	
	@Override
	public void setupItemIcons(View v,
							   final CallBackSet.OnWidgetItemClicked listener, final int pos, CallBackSet.OnViewVisibility listAdapter){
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

		ImageView ivpower = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_power);
		ivpower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPowerClicked(v, pos);
				}
			}
		});
		// Unlike the one-way types, the icon reflects only the first listed way, whatever the
		// number of ways.
		if ((power == null) || (power.length < 1))
			ivpower.setImageResource(R.drawable.ic_blue_power_off);
		else if (power[0].isOn() && isOnline())
			ivpower.setImageResource(R.drawable.ic_blue_power_on);
		else
			ivpower.setImageResource(R.drawable.ic_blue_power_off);
	}

	
	public void enBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((0x80>>bitNo)|bits[0]);
	}
	
	public void disBitInByte(int bitNo,byte[] bits){
		bits[0] = (byte)((~(0x80>>bitNo))&bits[0]);
	}
	
	/**
	 * Returns 0 or 1; bitNo 0 tests mask 0x80.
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
