/*
 * Models the 0x0A air-conditioner controller that also meters energy, adding five float readings
 * on top of the Dev24GType05 state. composeRealAttr and decomposeRealAttr write and read the
 * readings as 20 bytes after the inherited attribute bytes, and the two must use the same offsets.
 * copyEnergyTo carries the readings across both clone and updateStatsByDev, and reset zeroes them
 * along with the inherited state.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0AActivity;
import com.soltera.app.App;
import com.soltera.utils.ByteUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 带电量计量的空调控制器。
 * The attribute block is the Dev24GType05 block followed by the energy readings, each a
 * little-endian IEEE 754 float of 4 bytes: [18..21] ttpower (kWh), [22..25] kw (kW),
 * [26..29] voltage (V), [30..33] current (A), [34..37] coeff (power factor).
 * roomtemp doubles as a command slot: 0x66 asks the device for its readings, 100 resets the
 * energy counter.
 */
public class Dev24GType0A extends Dev24GType05 {
	public final static byte devType = 0x0A;
	private static final long serialVersionUID = 1L;
	/**
	 * Length of the attribute block; callers size their buffers with it.
	 */
	public static int protoLen = 38;

	@Expose
	protected float ttpower = 0;
	@Expose
	protected float kw = 0;
	@Expose
	protected float voltage = 0;
	@Expose
	protected float current = 0;
	@Expose
	protected float coeff = 0;

	public Dev24GType0A() {
		super();
		// Set after super(), so this type code replaces any the parent stored; the constructor
		// also needs App.mContext ready, because it reads a string resource.
		type = devType;
		typeDes = App.mContext.getString(R.string.devices_type_str_t0a);
		iconID = R.drawable.device_air_conditioner;
		ctrlClass = DevSettingT0AActivity.class;
		infoClass = DevSettingShowInfoActivity.class;
	}

	public float getTtpower() {
		return ttpower;
	}

	public void setTtpower(float ttpower) {
		this.ttpower = ttpower;
	}

	public float getKw() {
		return kw;
	}

	public void setKw(float kw) {
		this.kw = kw;
	}

	public float getVoltage() {
		return voltage;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public float getCurrent() {
		return current;
	}

	public void setCurrent(float current) {
		this.current = current;
	}

	public float getCoeff() {
		return coeff;
	}

	public void setCoeff(float coeff) {
		this.coeff = coeff;
	}

	@Override
	public void reset() {
		super.reset();
		ttpower = 0;
		kw = 0;
		voltage = 0;
		current = 0;
		coeff = 0;
	}

	@Override
	public void updateStatsByDev(Devices dev) {
		super.updateStatsByDev(dev);
		// Only another Dev24GType0A carries readings; for any other type the inherited update
		// still runs and the current readings stay as they were.
		if (dev instanceof Dev24GType0A) {
			((Dev24GType0A) dev).copyEnergyTo(this);
		}
	}

	/**
	 * Copies from this object into dt, so updateStatsByDev calls it on the incoming dev with this
	 * as the target, while clone calls it on this with the new copy as the target.
	 */
	protected void copyEnergyTo(Dev24GType0A dt) {
		dt.setTtpower(ttpower);
		dt.setKw(kw);
		dt.setVoltage(voltage);
		dt.setCurrent(current);
		dt.setCoeff(coeff);
	}

	@Override
	public Devices clone() {
		Dev24GType0A dt = new Dev24GType0A();
		getCloneWithBasicInfo(this, dt);
		copyAttrTo(dt);
		copyEnergyTo(dt);
		copyPowerTo(dt);
		return dt;
	}

	/**
	 * The Dev24GType05 text followed by the energy used, e.g. "... 电量:1.50kWh".
	 */
	@Override
	public String toStatusString() {
		String energy = App.mContext.getString(R.string.devices_cls_ta_ttpower);
		// The pattern has no grouping and two fixed decimals, with kWh as a literal suffix, so
		// 0.004 prints as 0.00kWh and 1234.5 as 1234.50kWh.
		return super.toStatusString() + " " + energy + ":"
				+ new DecimalFormat("#0.00kWh").format(ttpower);
	}

	@Override
	public byte[] composeRealAttr() {
		// Each reading is stored as its raw float bits, four bytes each at offsets 0, 4, 8, 12 and
		// 16; decomposeRealAttr reads the same offsets, so changing one side alone shifts every
		// later value.
		byte[] readings = new byte[20];
		ByteUtils.putInt(readings, Float.floatToIntBits(ttpower), 0);
		ByteUtils.putInt(readings, Float.floatToIntBits(kw), 4);
		ByteUtils.putInt(readings, Float.floatToIntBits(voltage), 8);
		ByteUtils.putInt(readings, Float.floatToIntBits(current), 12);
		ByteUtils.putInt(readings, Float.floatToIntBits(coeff), 16);

		ArrayList<byte[]> l = new ArrayList<byte[]>();
		// The inherited bytes go first and the readings second, which is where decomposeRealAttr
		// looks for them.
		l.add(super.composeRealAttr());
		l.add(readings);
		return ByteUtils.toArray(l);
	}

	/**
	 * The readings are zero when the input stops before them, as in the buffers the remote
	 * screens build from the state bytes alone.
	 */
	@Override
	public Devices decomposeRealAttr(byte[] devInfo) {
		// The parent decodes its own part first; the readings are then always overwritten, so
		// values from an earlier decode never survive a short input.
		super.decomposeRealAttr(devInfo);

		byte[] readings = new byte[20];
		// All or nothing: a 30-byte input leaves the whole buffer at zero rather than filling part
		// of it, and zero bits decode to 0.0f.
		if (devInfo.length >= protoLen) {
			ByteUtils.copyArray(devInfo, 18, readings, 0, 20);
		}
		ttpower = Float.intBitsToFloat(ByteUtils.getInt(readings, 0));
		kw = Float.intBitsToFloat(ByteUtils.getInt(readings, 4));
		voltage = Float.intBitsToFloat(ByteUtils.getInt(readings, 8));
		current = Float.intBitsToFloat(ByteUtils.getInt(readings, 12));
		coeff = Float.intBitsToFloat(ByteUtils.getInt(readings, 16));

		return this;
	}

}
