/*
 * Type 0x0F takes everything but construction and cloning from Dev24GType06, fixing one power way,
 * subtype 3 and its own settings screen. clone builds a Dev24GType0F so the copy keeps type 0x0F,
 * then copies each inherited attribute and deep-copies power.
 */
package com.soltera.json.objects;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0FActivity;
import com.soltera.app.App;

public class Dev24GType0F extends Dev24GType06{
	public final static byte devType = 0x0F;
	private static final long serialVersionUID = 1L;
	public Dev24GType0F(){
		type						= devType;
		powerways					= 1;
		typeDes						= App.mContext.getString(R.string.devices_type_str_t0f);
		iconID      				= R.drawable.device_rgb_lamp;
		ctrlClass					= DevSettingT0FActivity.class;
		subtype						= 3;
		infoClass					= DevSettingShowInfoActivity.class;
	}
	@Override
	public Devices clone() {
		Dev24GType0F dt = new Dev24GType0F();
		getCloneWithBasicInfo(this, dt);
		dt.setSubtype(this.subtype);
		dt.setBrightness1(this.brightness1);
		dt.setColortemp(this.colortemp);
		dt.setBrightness2(this.brightness2);
		dt.setFreq(this.freq);
		dt.setMode(this.mode);
		dt.setR(this.r);
		dt.setG(this.g);
		dt.setB(this.b);
		dt.setReserve(this.reserve);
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
}
