/*
 * Models a 2.4G device of type 0x0E that has power ways but no extra attributes: composeRealAttr
 * yields an empty byte array and decomposeRealAttr ignores its input. The constructor sets LAN
 * port 50005 and opens the T09 settings screen but creates no power array, which clone and
 * toStatusString need. setupItemIcons calls reset whenever the device shows as offline.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT09Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType0E extends Devices{
	public final static byte devType = 0x0E;
	private static final long serialVersionUID = 1L;
	public Dev24GType0E(){
		type						= devType;
		typeDes						= App.mContext.getString(R.string.devices_type_str_t0e);
		iconID      				= R.drawable.device_tvbox;
		ctrlClass					= DevSettingT09Activity.class;
		infoClass					= DevSettingShowInfoActivity.class;
		lanPort						= 50005;
	}
	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}
	@Override
	public void reset() {
		online						= false;
		if(power != null){
			// Existing ways are switched off rather than kept; the array is neither created nor
			// resized.
			for(int i=0; i<power.length; i++){
				power[i].setOn(false);
			}
		}
	}
	@Override
	public void updateStatsByDev(Devices dev) {
		// Copies dev's ways whatever their count, each into a new Power, replacing this device's
		// array.
		power = new Power[dev.power.length];
		for(int i=0; i<dev.power.length; i++){
			Power p = new Power();
			p.setWay(dev.power[i].getWay());
			p.setOn(dev.power[i].isOn());
			power[i] = p;
		}
	}
	@Override
	public Devices clone() {
		Dev24GType0E dt = new Dev24GType0E();
		getCloneWithBasicInfo(this, dt);
		// Requires power to be set; each way is copied into a new Power so the clone changes on
		// its own.
		dt.power = new Power[power.length];
		for(int i=0; i<power.length; i++){
			Power p = new Power();
			p.setWay(power[i].getWay());
			p.setOn(power[i].isOn());
			dt.power[i] = p;
		}
		return dt;
	}
	@Override
	public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos, CallBackSet.OnViewVisibility listAdapter) {
		ImageView online	= (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
		if(this.isOnline()) online.setImageResource(R.drawable.ic_blue_connection);
		else{
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}
	}
	@Override
	public String toStatusString() {
		String result				= "";
		String unit					= App.mContext.getString(R.string.devices_cls_t_unit);
		String on					= App.mContext.getString(R.string.devices_cls_t_on);
		String off					= App.mContext.getString(R.string.devices_cls_t_off);
		int wayNo;
		// Ways are shown from 1 and only the first carries the unit label, e.g. two ways with the
		// first on give [unit 1:on] [2:off].
		for(int i=0; i<power.length; i++){
			wayNo = power[i].getWay()+1;
			if(power[i].isOn()){
				result += "[" + (i==0? unit + " ": "") + wayNo + ":" + on + "] ";
			}else{
				result += "[" + (i==0? unit + " ": "") + wayNo + ":" + off + "] ";
			}
		}
		return  result;
	}
	@Override
	public byte[] composeRealAttr() {
		ArrayList<byte[]> l = new ArrayList<byte[]>();
		return ByteUtils.toArray(l);
	}
	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		return this;
	}
}
