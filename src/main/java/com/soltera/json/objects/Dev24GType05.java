/*
 * Models an air-conditioner controller: it holds the remote's state as separate fields, converts
 * them to and from the 18-byte attribute block, and draws its list row. decomposeRealAttr reads
 * the block into the fields and rebuilds power from sysflag. composeRealAttr writes the fields
 * back but takes the power bit from power[0], so power[0] is the state that is sent. clone,
 * updateStatsByDev and reset copy or clear the fields while keeping power at one way.
 * setupItemIcons connects the row's power panel to the list callbacks.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT05Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 * 空调控制器：将空调遥控器的状态通过红外发给空调。
 * The attribute block is protoLen bytes: [0] reserved (0), [1..2] the remote code group (LE
 * ushort), [3..16] the 14 remote state bytes in com.ds.remote.Device ADR_* order (mode, tmp,
 * fanlev, fandir, afandir, mfandir, ckhour, timeon, timeoff, keyval, sysflag, tmstate7, tmstate3,
 * ckmin), [17] the room temperature as a signed byte (127 = no reading). Bit 0 of sysflag is the
 * power bit and mirrors power[0].
 */
public class Dev24GType05 extends Devices {
	/**
	 * The constructor writes this into type, so every instance reports type 0x05.
	 */
	public final static byte devType = 0x05;
	private static final long serialVersionUID = 1L;
	/**
	 * Length of the attribute block; callers size their buffers with it.
	 */
	public static int protoLen = 18;
	/**
	 * Bit 0 of sysflag (Device.SYSFLAG_POWER). Device itself is not used here, because loading it
	 * loads the remote library.
	 */
	protected static final int SYSFLAG_POWER = 0x01;
	/**
	 * Room temperature value that means the device has no reading.
	 */
	protected static final int ROOMTEMP_NONE = 127;

	/**
	 * The remote code group. It is written as an unsigned short at block offsets 1 and 2, so its
	 * range is 0 to 65535.
	 */
	@Expose
	protected int group = 0;
	@Expose
	protected int mode = 0;
	/**
	 * Set temperature in degrees Celsius.
	 */
	@Expose
	protected int tmp = 0;
	@Expose
	protected int fanlev = 0;
	@Expose
	protected int fandir = 0;
	@Expose
	protected int afandir = 0;
	@Expose
	protected int mfandir = 0;
	@Expose
	protected int ckhour = 0;
	@Expose
	protected int timeon = 0;
	@Expose
	protected int timeoff = 0;
	@Expose
	protected int keyval = 0;
	/**
	 * setSysflag and decomposeRealAttr keep this in 0..255; bit 0 is the power bit.
	 */
	@Expose
	protected int sysflag = 0;
	@Expose
	protected int tmstate7 = 0;
	@Expose
	protected int tmstate3 = 0;
	@Expose
	protected int ckmin = 0;
	/**
	 * Starts at 127, the no-reading value. decomposeRealAttr stores it signed, so byte 0xFB
	 * becomes -5.
	 */
	@Expose
	protected int roomtemp = ROOMTEMP_NONE;

	/**
	 * Reads a string from App.mContext, so App.mContext must be set before any instance is made.
	 */
	public Dev24GType05() {
		super();
		type = devType;
		// Must be set before initPowers, which sizes the array from it.
		powerways = 1;
		typeDes = App.mContext.getString(R.string.devices_type_str_t05);
		iconID = R.drawable.device_air_conditioner;
		ctrlClass = DevSettingT05Activity.class;
		infoClass = DevSettingShowInfoActivity.class;
		initPowers();
	}

	/**
	 * Builds powerways new Power objects, numbered from 0 and all off; with powerways 1 that is
	 * the single way 0.
	 */
	protected void initPowers() {
		power = new Power[powerways];
		for (int i = 0; i < powerways; i++) {
			Power p = new Power();
			p.setWay(i);
			p.setOn(false);
			power[i] = p;
		}
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTmp() {
		return tmp;
	}

	public void setTmp(int tmp) {
		this.tmp = tmp;
	}

	public int getFanlev() {
		return fanlev;
	}

	public void setFanlev(int fanlev) {
		this.fanlev = fanlev;
	}

	public int getFandir() {
		return fandir;
	}

	public void setFandir(int fandir) {
		this.fandir = fandir;
	}

	public int getAfandir() {
		return afandir;
	}

	public void setAfandir(int afandir) {
		this.afandir = afandir;
	}

	public int getMfandir() {
		return mfandir;
	}

	public void setMfandir(int mfandir) {
		this.mfandir = mfandir;
	}

	public int getCkhour() {
		return ckhour;
	}

	public void setCkhour(int ckhour) {
		this.ckhour = ckhour;
	}

	public int getTimeon() {
		return timeon;
	}

	public void setTimeon(int timeon) {
		this.timeon = timeon;
	}

	public int getTimeoff() {
		return timeoff;
	}

	public void setTimeoff(int timeoff) {
		this.timeoff = timeoff;
	}

	public int getKeyval() {
		return keyval;
	}

	public void setKeyval(int keyval) {
		this.keyval = keyval;
	}

	/**
	 * Callers cast the value to byte, so only the low 8 bits count.
	 */
	public int getSysflag() {
		return sysflag;
	}

	/**
	 * Callers pass a byte, so a negative value is kept as its low 8 bits.
	 */
	public void setSysflag(int sysflag) {
		// For example, -1 is stored as 255 and 0x101 as 1.
		this.sysflag = sysflag & 0xFF;
	}

	public int getTmstate7() {
		return tmstate7;
	}

	public void setTmstate7(int tmstate7) {
		this.tmstate7 = tmstate7;
	}

	public int getTmstate3() {
		return tmstate3;
	}

	public void setTmstate3(int tmstate3) {
		this.tmstate3 = tmstate3;
	}

	public int getCkmin() {
		return ckmin;
	}

	public void setCkmin(int ckmin) {
		this.ckmin = ckmin;
	}

	public int getRoomtemp() {
		return roomtemp;
	}

	public void setRoomtemp(int roomtemp) {
		this.roomtemp = roomtemp;
	}

	@Override
	public boolean getPowerByWay(int way) {
		return power[way].isOn();
	}

	/**
	 * The group is kept: it names the remote code set of the air conditioner, not its state.
	 */
	@Override
	public void reset() {
		// Clears online and every state field and turns every way off; roomtemp goes back to 127,
		// not 0.
		online = false;
		mode = 0;
		tmp = 0;
		fanlev = 0;
		fandir = 0;
		afandir = 0;
		mfandir = 0;
		ckhour = 0;
		timeon = 0;
		timeoff = 0;
		keyval = 0;
		sysflag = 0;
		tmstate7 = 0;
		tmstate3 = 0;
		ckmin = 0;
		roomtemp = ROOMTEMP_NONE;
		// A missing or wrongly sized power array is rebuilt. Otherwise the existing Power objects
		// are switched off in place, so anyone holding them sees the change.
		if (power == null || power.length != powerways) {
			initPowers();
		} else {
			for (int i = 0; i < power.length; i++) {
				power[i].setOn(false);
			}
		}
	}

	@Override
	public void updateStatsByDev(Devices dev) {
		// A dev of another class is ignored for the attributes; power is still copied below.
		if (dev instanceof Dev24GType05) {
			((Dev24GType05) dev).copyAttrTo(this);
		}

		// Power is copied only when dev has exactly powerways ways; otherwise this device keeps
		// its own. New Power objects are made, so later changes to dev do not reach this device.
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

	/**
	 * Copies the attributes of this device, but not its power, into dt.
	 */
	protected void copyAttrTo(Dev24GType05 dt) {
		// Goes through the setters, so the sysflag written into dt is masked to 0..255 again.
		dt.setSubtype(subtype);
		dt.setGroup(group);
		dt.setMode(mode);
		dt.setTmp(tmp);
		dt.setFanlev(fanlev);
		dt.setFandir(fandir);
		dt.setAfandir(afandir);
		dt.setMfandir(mfandir);
		dt.setCkhour(ckhour);
		dt.setTimeon(timeon);
		dt.setTimeoff(timeoff);
		dt.setKeyval(keyval);
		dt.setSysflag(sysflag);
		dt.setTmstate7(tmstate7);
		dt.setTmstate3(tmstate3);
		dt.setCkmin(ckmin);
		dt.setRoomtemp(roomtemp);
	}

	/**
	 * Copies the power array of this device into dt, one new Power per way.
	 */
	protected void copyPowerTo(Dev24GType05 dt) {
		// With no power array nothing is copied, and dt keeps the one-way array its constructor
		// built.
		if (power != null) {
			dt.power = new Power[power.length];
			for (int i = 0; i < power.length; i++) {
				Power p = new Power();
				p.setWay(power[i].getWay());
				p.setOn(power[i].isOn());
				dt.power[i] = p;
			}
		}
	}

	@Override
	public Devices clone() {
		// The new instance runs the constructor, then gets the basic info, the attributes and new
		// Power objects, so toggling the clone's ways leaves this device unchanged.
		Dev24GType05 dt = new Dev24GType05();
		getCloneWithBasicInfo(this, dt);
		copyAttrTo(dt);
		copyPowerTo(dt);
		return dt;
	}

	/**
	 * For example "[单元 1:开] 温度:26℃ 室温:24℃". The set temperature shows only while the
	 * power is on, the room temperature only when there is a reading.
	 */
	@Override
	public String toStatusString() {
		String result = "";
		String unit = App.mContext.getString(R.string.devices_cls_t_unit);
		String on = App.mContext.getString(R.string.devices_cls_t_on);
		String off = App.mContext.getString(R.string.devices_cls_t_off);
		String temp = App.mContext.getString(R.string.devices_cls_t5_temp);
		String room = App.mContext.getString(R.string.devices_cls_t5_roomtemp);

		// Only the first bracket carries the unit word. Ways are shown counting from 1, so way 0
		// prints as 1.
		for (int i = 0; i < power.length; i++) {
			int wayNo = power[i].getWay() + 1;
			if (power[i].isOn()) {
				result = result + "[" + (i == 0 ? unit + " " : "") + wayNo + ":" + on + "] ";
			} else {
				result = result + "[" + (i == 0 ? unit + " " : "") + wayNo + ":" + off + "] ";
			}
		}

		// With power[0] on and tmp 26, this adds the set temperature. With the power off it is
		// left out even when tmp is set.
		if (power.length > 0 && power[0].isOn()) {
			result = result + temp + ":" + tmp + "℃ ";
		}
		if (roomtemp != ROOMTEMP_NONE) {
			result = result + room + ":" + roomtemp + "℃";
		}
		// trim removes the space after the last bracket when no temperature follows it.
		return result.trim();
	}

	@Override
	public byte[] composeRealAttr() {
		// reserv stays zero. The four parts add up to 1 + 2 + 14 + 1 = 18 bytes, which matches
		// protoLen.
		byte[] reserv = new byte[1];
		byte[] group = new byte[2];
		byte[] stats = new byte[14];
		byte[] roomtemp = new byte[1];

		// The power bit of sysflag is written from power[0], so a device switched through its
		// power array sends the same state as one switched through sysflag.
		int flag = sysflag;
		// With sysflag 0x04, an on power[0] sends 0x05 and an off one sends 0x04. With no power
		// array, sysflag is sent unchanged.
		if (power != null && power.length > 0) {
			if (power[0].isOn()) {
				flag = flag | SYSFLAG_POWER;
			} else {
				flag = flag & ~SYSFLAG_POWER;
			}
		}

		// Offset n in stats lands at block offset n + 3, because reserv and group come first; this
		// must stay in step with the offsets decomposeRealAttr reads.
		ByteUtils.putUShort(group, this.group, 0);
		ByteUtils.putUByte(stats, mode, 0);
		ByteUtils.putUByte(stats, tmp, 1);
		ByteUtils.putUByte(stats, fanlev, 2);
		ByteUtils.putUByte(stats, fandir, 3);
		ByteUtils.putUByte(stats, afandir, 4);
		ByteUtils.putUByte(stats, mfandir, 5);
		ByteUtils.putUByte(stats, ckhour, 6);
		ByteUtils.putUByte(stats, timeon, 7);
		ByteUtils.putUByte(stats, timeoff, 8);
		ByteUtils.putUByte(stats, keyval, 9);
		ByteUtils.putUByte(stats, flag, 10);
		ByteUtils.putUByte(stats, tmstate7, 11);
		ByteUtils.putUByte(stats, tmstate3, 12);
		ByteUtils.putUByte(stats, ckmin, 13);
		ByteUtils.putUByte(roomtemp, this.roomtemp, 0);

		ArrayList<byte[]> l = new ArrayList<byte[]>();
		l.add(reserv);
		l.add(group);
		l.add(stats);
		l.add(roomtemp);
		return ByteUtils.toArray(l);
	}

	/**
	 * Input shorter than 18 bytes is read as all zeros, which is power off. power is rebuilt as
	 * one way whose state is bit 0 of sysflag.
	 */
	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		// Works on a zeroed copy, so short input is never read past its end. Longer input is cut
		// to its first 18 bytes, and short input leaves roomtemp at 0, not 127.
		byte[] a = new byte[protoLen];
		if (devInfo.length >= protoLen) {
			ByteUtils.copyArray(devInfo, 0, a, 0, protoLen);
		}

		// Offset 0 is the reserved byte and is skipped.
		group = ByteUtils.getUShort(a, 1);
		mode = ByteUtils.getUByte(a, 3);
		tmp = ByteUtils.getUByte(a, 4);
		fanlev = ByteUtils.getUByte(a, 5);
		fandir = ByteUtils.getUByte(a, 6);
		afandir = ByteUtils.getUByte(a, 7);
		mfandir = ByteUtils.getUByte(a, 8);
		ckhour = ByteUtils.getUByte(a, 9);
		timeon = ByteUtils.getUByte(a, 10);
		timeoff = ByteUtils.getUByte(a, 11);
		keyval = ByteUtils.getUByte(a, 12);
		sysflag = ByteUtils.getUByte(a, 13);
		tmstate7 = ByteUtils.getUByte(a, 14);
		tmstate3 = ByteUtils.getUByte(a, 15);
		ckmin = ByteUtils.getUByte(a, 16);
		// Signed, so temperatures below zero survive; 127 is the top value and means no reading.
		roomtemp = a[17];

		// Rebuilt from scratch on each call, so Power objects handed out before this call no
		// longer follow the device.
		power = new Power[powerways];
		for (int i = 0; i < powerways; i++) {
			Power p = new Power();
			p.setWay(i);
			p.setOn(false);
			power[i] = p;
		}
		// sysflag 0x03 turns way 0 on; 0x02 turns it off.
		power[0].setOn((sysflag & SYSFLAG_POWER) != 0);

		return this;
	}

	/**
	 * The row (item_device_unit_t05) has the power icon, which opens a panel with two buttons:
	 * dev_unit_mul_power0 switches off (way 0) and dev_unit_mul_power1 switches on (way 1).
	 */
	@Override
	public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener,
			final int pos, final CallBackSet.OnViewVisibility listAdapter) {
		ImageView online = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
		// A device with no ways is shown offline, and going offline resets its state.
		if (getPower() == null || getPower().length < 1) {
			setOnline(false);
		}
		// This clears the model, not just the view: after an offline row is drawn, the device's
		// fields read as their reset values.
		if (isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);
		} else {
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}

		final ImageView ivpower = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_power);
		final LinearLayout rlMulPower = (LinearLayout) v.findViewById(R.id.rlMulPower);
		ImageView power0 = (ImageView) v.findViewById(R.id.dev_unit_mul_power0);
		ImageView power1 = (ImageView) v.findViewById(R.id.dev_unit_mul_power1);

		ivpower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing for a device with no ways.
				if (power == null || power.length < 1) {
					return;
				}
				// Toggles the panel and reports the new visibility to the adapter under this
				// device's id. Opening the panel also asks the list to scroll to the row.
				if (rlMulPower.getVisibility() == View.GONE) {
					rlMulPower.setVisibility(View.VISIBLE);
					listAdapter.onMulPowerVisibility(id, View.VISIBLE);
					listener.scrollListView(pos);
				} else {
					rlMulPower.setVisibility(View.GONE);
					listAdapter.onMulPowerVisibility(id, View.GONE);
				}
			}
		});

		power0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons check listener, but ivpower's click uses listAdapter and listener
				// without a check, so both must be given for the panel to open.
				if (listener != null) {
					listener.onMulPowerClicked(v, pos, 0);
				}
			}
		});
		power1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMulPowerClicked(v, pos, 1);
				}
			}
		});

		// The panel icons never change. Only the main icon follows the state, and it shows on only
		// when way 0 is on and the device is online.
		power0.setImageResource(R.drawable.ic_blue_power_off);
		power1.setImageResource(R.drawable.ic_blue_power_on);
		if (power != null && power.length > 0 && power[0].isOn() && isOnline()) {
			ivpower.setImageResource(R.drawable.ic_blue_power_on);
		} else {
			ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}
	}

}
