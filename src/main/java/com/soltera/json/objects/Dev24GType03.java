/*
 * Holds a type-3 device whose state is an array of up to eight switchable ways, each a Power with
 * a way number and an on flag. decomposeRealAttr turns a ways mask byte and a status mask byte
 * into that array, and composeRealAttr rebuilds the masks from it. clone and updateStatsByDev
 * duplicate the array entry by entry. setupItemIcons renders a list row from the array and routes
 * its clicks to the supplied callbacks.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0to3Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType03 extends Devices{
	public static final byte devType = 3;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Counter for the per-way loop in setupItemIcons; being a field, it ends at power.length, so
	 * listeners take a copy.
	 */
	private int wayNo;

	/**
	 * Fills the inherited fields: type code 3, localized description, light icon, and the control
	 * and info activity classes.
	 */
	public Dev24GType03() {
		super();
		this.type = devType;
		this.typeDes = App.mContext.getString(R.string.devices_type_str_t03);
		this.iconID = R.drawable.device_light;
		this.ctrlClass = DevSettingT0to3Activity.class;
		this.infoClass = DevSettingShowInfoActivity.class;
	}

	public boolean getPowerByWay(int way){
		return false;
	}

	/**
	 * Only the on flags are cleared, keeping the ways themselves, so an offline row still lists
	 * each way as off.
	 */
	@Override
	public void reset() {
		this.online = false;
		if(power != null){
			for (int i = 0; i < power.length; i++) {
				power[i].setOn(false);
			}
		}
	}
	
	@Override
	public void updateStatsByDev(Devices dev) {
		// Copies are built so this device shares no Power objects with dev; dev.power must be
		// non-null.
		this.power = new Power[dev.power.length];
    	for (int i = 0; i < dev.power.length; i++) {
    		Power p = new Power();
    		p.setWay(dev.power[i].getWay());
    		p.setOn(dev.power[i].isOn());
    		this.power[i] = p;
		}
	}
	
	@Override
	public Devices clone() {
		Dev24GType03 dt = new Dev24GType03();
		getCloneWithBasicInfo(this, dt);
    	// Rebuilding with new Power objects keeps the copy's switch states independent of this
    	// device.
    	dt.power = new Power[this.power.length];
    	for (int i = 0; i < power.length; i++) {
    		Power p = new Power();
    		p.setWay(this.power[i].getWay());
    		p.setOn(this.power[i].isOn());
    		dt.power[i] = p;
		}
        return dt;
	}
	
	@Override
	public String toStatusString(){
		String result = "";
		String unit = App.mContext.getString(R.string.devices_cls_t_unit);
		String on = App.mContext.getString(R.string.devices_cls_t_on);
		String off = App.mContext.getString(R.string.devices_cls_t_off);
    	// Output is one-based and carries the unit label only on the first entry; ways 0 off and 2
    	// on give "[unit 1:off] [3:on] ".
    	for (int i = 0; i < power.length; i++) {
    		int wayNo = power[i].getWay() + 1;
    		if (power[i].isOn()) {
    			result += "[" + (i == 0? unit + " " : "") + wayNo +":" + on + "] ";
			}else{
				result += "[" + (i == 0? unit + " " : "") + wayNo +":" + off + "] ";
			}
		}
		return result;
	}

	@Override
	public byte[] composeRealAttr() {
		byte[] ways = new byte[1];
		byte[] status = new byte[1];
		// A way's bit is always set in ways and set in status only when on; ways 1 on and 3 on
		// give 0x50 for both.
		for (int i = 0; i < power.length; i++){
			enBitInByte(power[i].getWay(), ways);
			if(power[i].isOn()){
				enBitInByte(power[i].getWay(), status);
			}else{
				disBitInByte(power[i].getWay(), status);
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
		
		int spos = 0;
		// With fewer than two bytes both masks stay zero and power becomes empty.
		if(devInfo.length >= 2){
			ByteUtils.copyArray(devInfo, spos, ways, 0, 1);spos++;
			ByteUtils.copyArray(devInfo, spos, status, 0, 1);spos++;
		}
		
		// This length matches how many positions the loop below reports set, so no slot stays
		// null.
		power = new Power[countBitsInByte(ways[0])];
		
		int p = 0;
		Power pow = null;
        // Scanning from the most significant bit yields entries in ascending way order.
        for (int z = 0; z < 8; z++) {
            if (getBitInByte(z, ways) == 1){
            	pow = new Power();
            	pow.setWay(z);
            	if (getBitInByte(z, status) == 1) {
            		pow.setOn(true);
				}else{
					pow.setOn(false);
				}
            	power[p] = pow;
            	p++;
            }
        }
		return this;
	}
	
	/**
	 * listener takes power clicks and scroll requests, listAdapter tracks panel visibility per
	 * device id, and pos identifies the row for both.
	 */
	public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos,final CallBackSet.OnViewVisibility listAdapter){
		boolean isLeastOneOn = false;
		LinearLayout llPower0,llPower1,llPower2,llPower3,
		 			 llPower4,llPower5,llPower6,llPower7;
		LinearLayout[] llArray;
		ImageView power0,power1,power2,power3,
		 		   power4,power5,power6,power7;
		ImageView[] ivArray;

		ImageView online = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
		// No ways means offline, and offline triggers reset, so every way is drawn off.
		if(this.getPower()==null||this.getPower().length<1){
			this.setOnline(false);
		}
		if (this.isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);
		}else{
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}
    	
		final ImageView ivpower = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_power);
		final LinearLayout rlMulPower = (LinearLayout) v.findViewById(R.id.rlMulPower);
		llPower0 = (LinearLayout) v.findViewById(R.id.llPower0);
		llPower1 = (LinearLayout) v.findViewById(R.id.llPower1);
		llPower2 = (LinearLayout) v.findViewById(R.id.llPower2);
		llPower3 = (LinearLayout) v.findViewById(R.id.llPower3);
		llPower4 = (LinearLayout) v.findViewById(R.id.llPower4);
		llPower5 = (LinearLayout) v.findViewById(R.id.llPower5);		
		llPower6 = (LinearLayout) v.findViewById(R.id.llPower6);
		llPower7 = (LinearLayout) v.findViewById(R.id.llPower7);
		
		power0 = (ImageView) v.findViewById(R.id.dev_unit_mul_power0);
		power1 = (ImageView) v.findViewById(R.id.dev_unit_mul_power1);
		power2 = (ImageView) v.findViewById(R.id.dev_unit_mul_power2);
		power3 = (ImageView) v.findViewById(R.id.dev_unit_mul_power3);
		power4 = (ImageView) v.findViewById(R.id.dev_unit_mul_power4);
		power5 = (ImageView) v.findViewById(R.id.dev_unit_mul_power5);		
		power6 = (ImageView) v.findViewById(R.id.dev_unit_mul_power6);
		power7 = (ImageView) v.findViewById(R.id.dev_unit_mul_power7);
		
		// A null array becomes empty here, so only the length checks below pick the icon.
		if(this.getPower() == null){
			this.setPower(new Power[]{});
		}
		
		llArray = new LinearLayout[]{llPower0,llPower1,llPower2,llPower3,
									 llPower4,llPower5,llPower6,llPower7};
		ivArray = new ImageView[]{power0,power1,power2,power3,
				 				  power4,power5,power6,power7};
		// Rows are shown or hidden only when there is more than one way.
		if(power != null && power.length > 1){
			for(int i=0;i<8;i++){
				if(i<power.length){
					llArray[i].setVisibility(View.VISIBLE);
				}else{
					llArray[i].setVisibility(View.GONE);
				}
			}
		}
		ivpower.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Multi-way devices toggle the per-way panel, single-way devices switch directly
				if(Dev24GType03.this.power!=null&&Dev24GType03.this.power.length>1){
	        		int state = rlMulPower.getVisibility();
	        		if(state==View.GONE){
	            		rlMulPower.setVisibility(View.VISIBLE);
	            		// Visibility is reported with the device id, and scrolling happens only
	            		// when the panel opens.
	            		listAdapter.onMulPowerVisibility(Dev24GType03.this.id, View.VISIBLE);
	            		listener.scrollListView(pos);
	        		}else{
	        			rlMulPower.setVisibility(View.GONE);
	        			listAdapter.onMulPowerVisibility(Dev24GType03.this.id, View.GONE);
	        		}
	            }else{
	            	if (listener != null) {
	            		listener.onPowerClicked(v,pos);
					}
	            }
			}});
		
    	if(power != null && power.length < 1){
    		ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}
    	
    	if(power != null && power.length > 1){
    		// tmp freezes the array index passed to onMulPowerClicked; it is not the Power's way
    		// number.
    		for(wayNo=0;wayNo<power.length;wayNo++){
    			final int tmp = wayNo; 
    			ivArray[wayNo].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						if (listener != null) {
							listener.onMulPowerClicked(v, pos, tmp);
						}
				}});
    			if(power[wayNo].isOn()){
    				isLeastOneOn = true;
    				ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_on);
    			}else{
    				ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_off);
    			}
    		}
    		if(isLeastOneOn && this.isOnline()){
    			ivpower.setImageResource(R.drawable.ic_blue_power_more_on);
    		}else{
    			ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
    		}
		}

    	if(power != null && power.length == 1){
    		if(power[0].isOn() && this.isOnline()){
    			ivpower.setImageResource(R.drawable.ic_blue_power_on);
    		}else{
    			ivpower.setImageResource(R.drawable.ic_blue_power_off);
    		}
		}
	}
	
    // Bit positions count from the most significant bit (pos 0 = 0x80)
    public void enBitInByte(int pos,byte[] target){
    	// Way 0 maps to 0x80 and way 7 to 0x01.
    	target[0] |= 0x80>>pos;
    }
	
    public void disBitInByte(int pos,byte[] target){
    	target[0] &= ~(0x80>>pos);
    }
    
    public int getBitInByte(int pos,byte[] target){
    	// The masked bit divided by its own value gives 1 or 0; a negative byte at pos 0 still
    	// masks to 0x80.
    	return (target[0]&(0x80>>pos))/(0x80>>pos);
    }
    
    /**
     * Scans low bit first across all eight bits, so 0x50 gives 2, as getBitInByte would find.
     */
    public int countBitsInByte(byte by){
    	int count = 0;
    	for (int i = 0; i < 8; i++) {
    		if((by&(1<<i))!=0){
    			count++;
    		}
		}
    	return count;
    }
	
}
