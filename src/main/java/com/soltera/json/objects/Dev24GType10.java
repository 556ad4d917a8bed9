/*
 * Models a 2.4G multi-way device as a Devices subclass. Its state is an array of Power entries,
 * each holding a way number from 0 to 7 and an on flag. composeRealAttr packs the array into two
 * bytes: a mask of the ways present, then a mask of the ways that are on. decomposeRealAttr
 * rebuilds the array from those two bytes. setupItemIcons paints a list row with one button row
 * for two to five ways and reports panel toggles and button presses to the supplied callbacks. The
 * private bit helpers number bits from the most significant end, and both packing directions
 * depend on that.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT10Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

public class Dev24GType10 extends Devices {
	private static final long serialVersionUID = 1L;
	/**
	 * The constructor copies this value into type.
	 */
	public static final byte devType = 16;

	public Dev24GType10() {
		super();
		type = devType;
		typeDes = App.mContext
				.getString(R.string.devices_type_str_t10);
		iconID = R.drawable.device_24g_curtain;
		ctrlClass = DevSettingT10Activity.class;
		infoClass = DevSettingShowInfoActivity.class;
	}

	/**
	 * There is no lookup by way. The result is false for every argument.
	 */
	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}

	@Override
	public void reset() {
		online = false;
		if (power != null) {
			for (int i = 0; i < power.length; i++) {
				power[i].setOn(false);
			}
		}
	}

	@Override
	public void updateStatsByDev(Devices dev) {
		power = new Power[dev.power.length];
		for (int i = 0; i < dev.power.length; i++) {
			Power p = new Power();
			p.setWay(dev.power[i].getWay());
			p.setOn(dev.power[i].isOn());
			power[i] = p;
		}
	}

	@Override
	public Devices clone() {
		Dev24GType10 dt = new Dev24GType10();
		getCloneWithBasicInfo(this, dt);
		dt.setPower(power.clone());
		dt.power = new Power[power.length];
		for (int i = 0; i < power.length; i++) {
			Power p = new Power();
			p.setWay(power[i].getWay());
			p.setOn(power[i].isOn());
			dt.power[i] = p;
		}
		return dt;
	}

	@Override
	public String toStatusString() {
		return "";
	}

	
	@Override
	public byte[] composeRealAttr() {		
		byte[] ways = new byte[1]; 
		byte[] status = new byte[1]; 
		for (int i=0;i<power.length;i++)
		{
			enBitInByte(power[i].getWay(),ways);
			if(power[i].isOn())	{
				enBitInByte(power[i].getWay(),status);
			}
			else	{
				disBitInByte(power[i].getWay(),status);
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
		if (devInfo.length >= 2) {
			ByteUtils.copyArray(devInfo, 0, ways, 0, 1);
			ByteUtils.copyArray(devInfo, 1, status, 0, 1);
		}
		// The array size equals the number of set bits in the ways mask, so pos can never run past
		// the end.
		power = new Power[countBitsInByte(ways[0])];
		int pos = 0;
		for(int i=0;i<8;i++)	{
			if(getBitInByte(i, ways)==1)	{
				Power p = new Power();
				p.setWay(i);
				if(getBitInByte(i, status)==1)	{
					p.setOn(true);
				}
				else
					p.setOn(false);
				power[pos] = p;
				pos++;
			}
		}
		return this;	
	}

	@Override
	public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos,final CallBackSet.OnViewVisibility listAdapter) {		
		ImageView online = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_online);		
		// Button rows exist only for two to five ways. A null array or any other count marks the
		// device offline, and the offline branch below then clears every on flag.
		if(power==null || power.length < 2 || power.length > 5)		
			setOnline(false);
		
		if (isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);			
		} else {			
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}

		final ImageView ivpower = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_power);
		final LinearLayout rlMulPower = (LinearLayout)v.findViewById(R.id.rlMulPower);
		final LinearLayout ll2btns = (LinearLayout)v.findViewById(R.id.ll2btns);
		final LinearLayout ll3btns = (LinearLayout)v.findViewById(R.id.ll3btns);
		final LinearLayout ll4btns = (LinearLayout)v.findViewById(R.id.ll4btns);
		final LinearLayout ll5btns = (LinearLayout)v.findViewById(R.id.ll5btns);
		// 14 is 2+3+4+5, one layout per possible button. In each tag the tens digit is the row
		// size and the ones digit is the position within that row, counted from 1.
		final RelativeLayout[] rlArray = new RelativeLayout[14];//每个按钮布局
		rlArray[0] = (RelativeLayout) v.findViewById(R.id.rlBtn21);rlArray[0].setTag(21);
		rlArray[1] = (RelativeLayout) v.findViewById(R.id.rlBtn22);rlArray[1].setTag(22);
		rlArray[2] = (RelativeLayout) v.findViewById(R.id.rlBtn31);rlArray[2].setTag(31);
		rlArray[3] = (RelativeLayout) v.findViewById(R.id.rlBtn32);rlArray[3].setTag(32);
		rlArray[4] = (RelativeLayout) v.findViewById(R.id.rlBtn33);rlArray[4].setTag(33);
		rlArray[5] = (RelativeLayout) v.findViewById(R.id.rlBtn41);rlArray[5].setTag(41);
		rlArray[6] = (RelativeLayout) v.findViewById(R.id.rlBtn42);rlArray[6].setTag(42);
		rlArray[7] = (RelativeLayout) v.findViewById(R.id.rlBtn43);rlArray[7].setTag(43);
		rlArray[8] = (RelativeLayout) v.findViewById(R.id.rlBtn44);rlArray[8].setTag(44);
		rlArray[9] = (RelativeLayout) v.findViewById(R.id.rlBtn51);rlArray[9].setTag(51);
		rlArray[10] = (RelativeLayout) v.findViewById(R.id.rlBtn52);rlArray[10].setTag(52);
		rlArray[11] = (RelativeLayout) v.findViewById(R.id.rlBtn53);rlArray[11].setTag(53);
		rlArray[12] = (RelativeLayout) v.findViewById(R.id.rlBtn54);rlArray[12].setTag(54);
		rlArray[13] = (RelativeLayout) v.findViewById(R.id.rlBtn55);rlArray[13].setTag(55);
		final ImageView[] ivArray =  new ImageView[5];			
		final TextView[] tvArray =  new TextView[5];		
		// The power icon shows its on image only when the device is online and has at least two
		// ways.
		if ((power != null && power.length < 2) || !isOnline()) {
			ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
		} else {		
			ivpower.setImageResource(R.drawable.ic_blue_power_more_on);
		}
		
		if(power!=null){
			// Exactly one row is made visible, and the first power.length slots of ivArray and
			// tvArray are filled from it. The default case hides every row and leaves both arrays
			// empty.
			switch(power.length)	{
				case 2:
					ll2btns.setVisibility(View.VISIBLE);
					ll3btns.setVisibility(View.GONE);
					ll4btns.setVisibility(View.GONE);
					ll5btns.setVisibility(View.GONE);
					ivArray[0] = (ImageView)v.findViewById(R.id.ivBtn21);
					ivArray[1] = (ImageView)v.findViewById(R.id.ivBtn22);
					tvArray[0] = (TextView)v.findViewById(R.id.tvBtn21);
					tvArray[1] = (TextView)v.findViewById(R.id.tvBtn22);
					break;
				case 3:
					ll2btns.setVisibility(View.GONE);
					ll3btns.setVisibility(View.VISIBLE);
					ll4btns.setVisibility(View.GONE);
					ll5btns.setVisibility(View.GONE);	
					ivArray[0] = (ImageView)v.findViewById(R.id.ivBtn31);
					ivArray[1] = (ImageView)v.findViewById(R.id.ivBtn32);
					ivArray[2] = (ImageView)v.findViewById(R.id.ivBtn33);
					tvArray[0] = (TextView)v.findViewById(R.id.tvBtn31);
					tvArray[1] = (TextView)v.findViewById(R.id.tvBtn32);
					tvArray[2] = (TextView)v.findViewById(R.id.tvBtn33);
					break;
				case 4:
					ll2btns.setVisibility(View.GONE);
					ll3btns.setVisibility(View.GONE);
					ll4btns.setVisibility(View.VISIBLE);
					ll5btns.setVisibility(View.GONE);
					ivArray[0] = (ImageView)v.findViewById(R.id.ivBtn41);
					ivArray[1] = (ImageView)v.findViewById(R.id.ivBtn42);
					ivArray[2] = (ImageView)v.findViewById(R.id.ivBtn43);
					ivArray[3] = (ImageView)v.findViewById(R.id.ivBtn44);
					tvArray[0] = (TextView)v.findViewById(R.id.tvBtn41);
					tvArray[1] = (TextView)v.findViewById(R.id.tvBtn42);
					tvArray[2] = (TextView)v.findViewById(R.id.tvBtn43);
					tvArray[3] = (TextView)v.findViewById(R.id.tvBtn44);
					break;
				case 5:
					ll2btns.setVisibility(View.GONE);
					ll3btns.setVisibility(View.GONE);
					ll4btns.setVisibility(View.GONE);
					ll5btns.setVisibility(View.VISIBLE);
					ivArray[0] = (ImageView)v.findViewById(R.id.ivBtn51);
					ivArray[1] = (ImageView)v.findViewById(R.id.ivBtn52);
					ivArray[2] = (ImageView)v.findViewById(R.id.ivBtn53);
					ivArray[3] = (ImageView)v.findViewById(R.id.ivBtn54);
					ivArray[4] = (ImageView)v.findViewById(R.id.ivBtn55);
					tvArray[0] = (TextView)v.findViewById(R.id.tvBtn51);
					tvArray[1] = (TextView)v.findViewById(R.id.tvBtn52);
					tvArray[2] = (TextView)v.findViewById(R.id.tvBtn53);
					tvArray[3] = (TextView)v.findViewById(R.id.tvBtn54);
					tvArray[4] = (TextView)v.findViewById(R.id.tvBtn55);
					break;
				default:
					ll2btns.setVisibility(View.GONE);
					ll3btns.setVisibility(View.GONE);
					ll4btns.setVisibility(View.GONE);
					ll5btns.setVisibility(View.GONE);
					break;
			}			
			// This uses the same 2 to 5 bound as the switch, so every ivArray[i] and tvArray[i]
			// read here was filled. Ways that are on get the passed image and one ARGB text color,
			// and the rest get the plain image and another.
			if(power.length > 1 && power.length < 6)		{
				for(int i=0;i<power.length;i++)	{
					if(power[i].isOn()){
						ivArray[i].setImageResource(R.drawable.btn_t10_win_passed);
						tvArray[i].setTextColor(0xff007aff);
					}
					else	{
						ivArray[i].setImageResource(R.drawable.btn_t10_win);
						tvArray[i].setTextColor(0xff272727);
					}
				}
			}
		}
		
		
		// Toggles the multi-button panel and reports the new visibility to listAdapter under this
		// device's id. Opening the panel also scrolls the list to pos. Outside 2 to 5 ways, a
		// click only hides the panel.
		ivpower.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				if (power != null && power.length > 1 && power.length < 6) {
					if (rlMulPower.getVisibility() == View.GONE) {
						rlMulPower.setVisibility(View.VISIBLE);
						listAdapter.onMulPowerVisibility(id,
								View.VISIBLE);
						listener.scrollListView(pos);
					} else {
						rlMulPower.setVisibility(View.GONE);
						listAdapter.onMulPowerVisibility(id,
								View.GONE);
					}
				}
				else
				{
					rlMulPower.setVisibility(View.GONE);
					listAdapter.onMulPowerVisibility(id,View.GONE);
				}
			}
		});

		// Turns a tag into a zero-based button index. Tag 43 gives 43%10-1 = 2, the third button
		// of the four-button row. That is the same i used above to paint ivArray[i] from power[i].
		View.OnClickListener ivBtnsLtnr =  new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				int keyval = (Integer) v.getTag();
				int keyNo = keyval%10 - 1;
				if(listener!=null) listener.onMulPowerClicked(v,pos,keyNo);
			}			
		};
		// All 14 layouts get the listener, including those in hidden rows.
		for(int i=0;i<rlArray.length;i++)	{
			rlArray[i].setOnClickListener(ivBtnsLtnr);
		}				
	}
	
	/**
	 * Sets bit bitNo of bits[0], counting from the most significant bit: 0 maps to 0x80 and 7 maps
	 * to 0x01.
	 */
	public void enBitInByte(int bitNo,byte[] bits){
		bits[0] |= (0x80>>bitNo);
	}
	/**
	 * Clears that same bit in bits[0].
	 */
	public void disBitInByte(int bitNo,byte[] bits)	{
		bits[0] &= ~(0x80>>bitNo);
	}
	/**
	 * Returns 0 or 1 by dividing the masked value by the mask. For bitNo 2 on 0xA0 that is
	 * 0x20/0x20 = 1. bitNo must be 0 to 7, because 0x80>>8 is 0 and the division would then throw.
	 */
	public int getBitInByte(int bitNo,byte[] bits)	{
		return (bits[0]&(0x80>>bitNo))/(0x80>>bitNo);
	}
	
	/**
	 * Counts the set bits among the low eight bits of b. For example, 0xA0 gives 2. Sign extension
	 * of a negative byte does not change the result, since only bits 0 to 7 are tested.
	 */
	public int countBitsInByte(byte b)	{
		int count = 0;
		int a = 1;
		for(int i=0;i<8;i++)	{
			if((b&(a<<i))!=0)
				count++;
		}
		return count;
	}
}
