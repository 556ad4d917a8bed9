/*
 * Describes a device with type code 0x01 whose outputs are a list of numbered ways, each switched
 * on or off. The device state moves between a two-byte wire form and Power entries:
 * decomposeRealAttr reads it in and composeRealAttr writes it out, with way n stored in bit 0x80
 * >> n. The same Power array drives the text summary, the list row built by setupItemIcons, and
 * the reset, update and clone operations.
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

public class Dev24GType01 extends Devices {
	private static final long serialVersionUID = 1L;
	public static final byte devType = 0x01;
	/**
	 * The listener loop in setupItemIcons uses this field as its counter. Each anonymous listener
	 * takes a snapshot into tmp at construction, so every listener keeps the index it was created
	 * for.
	 */
	private int wayNo;

	public Dev24GType01() {
		super();
		this.type = devType;
		this.typeDes = App
				.mContext.getString(R.string.devices_type_str_t01);
		this.iconID = R.drawable.device_socket;
		this.ctrlClass = DevSettingT0to3Activity.class;
		this.infoClass = DevSettingShowInfoActivity.class;
	}

	@Override
	public boolean getPowerByWay(int way) {
		return false;
	}

	@Override
	public void reset() {
		// Clears the online flag and turns each way off without removing any way.
		online = false;
		if (power != null && power.length > 0) {
			for (int index = 0; index < power.length; index++) {
				this.power[index].setOn(false);
			}
		}
	}

	@Override
	public void updateStatsByDev(Devices dev) {
		// Replaces this device's ways with independent copies of dev's way numbers and on flags;
		// dev.power must be non-null.
		this.power = new Power[dev.power.length];
		for (int i = 0; i < dev.power.length; i++) {
			Power tmpPower = new Power();
			tmpPower.setWay(dev.power[i].getWay());
			tmpPower.setOn(dev.power[i].isOn());
			this.power[i] = tmpPower;
		}
	}

	@Override
	public Devices clone() {
		// getCloneWithBasicInfo copies the common fields. The loop then gives the clone its own
		// Power objects, so switching a way on the copy leaves this device unchanged.
		Dev24GType01 dt = new Dev24GType01();
		getCloneWithBasicInfo(this, dt);
		dt.setPower(this.power.clone());
		dt.power = new Power[this.power.length];
		for (int i = 0; i < this.power.length; i++) {
			Power p = new Power();
			p.setWay(this.power[i].getWay());
			p.setOn(this.power[i].isOn());
			dt.power[i] = p;
		}
		return dt;
	}

	@Override
	public String toStatusString() {
		String status = "";
		String sUnit = App.mContext
				.getString(R.string.devices_cls_t_unit);
		String sOn = App.mContext.getString(R.string.devices_cls_t_on);
		String sOff = App.mContext.getString(R.string.devices_cls_t_off);
		// The example ways 1 (on) and 4 (off) produce "[unit 2:on] [5:off] ": numbers are shown
		// plus one, and the unit label appears only on the first entry.
		for (int index = 0; index < power.length; index++) {
			int way = power[index].getWay() + 1;
			if (power[index].isOn()) {
				status += "[" + (index == 0 ? sUnit + " " : "") + way + ":"
						+ sOn + "] ";
			} else {
				status += "[" + (index == 0 ? sUnit + " " : "") + way + ":"
						+ sOff + "] ";
			}
		}
		return status;
	}

	@Override
	public byte[] composeRealAttr() {
		// Every present way sets its bit in ways, and its bit in status only when it is on. Ways 1
		// and 4 with way 1 on encode as 0x48 then 0x40.
		byte[] ways = new byte[1];
		byte[] status = new byte[1];
		for (int index = 0; index < power.length; index++) {
			enBitInByte(power[index].getWay(), ways);
			if (power[index].isOn()) {
				enBitInByte(power[index].getWay(), status);
			} else {
				disBitInByte(power[index].getWay(), status);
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
		// Input shorter than two bytes leaves both masks at zero and yields no ways.
		if (devInfo.length >= 2) {
			ByteUtils.copyArray(devInfo, 0, ways, 0, 1);
			ByteUtils.copyArray(devInfo, 1, status, 0, 1);
		}
		// The array is sized by the number of bits set in the ways mask and filled in ascending
		// way order. For example, 0x48 gives entries for ways 1 and 4 at indexes 0 and 1.
		this.power = new Power[countBitsInByte(ways[0])];
		int index = 0;
		for (int way = 0; way < 8; way++) {
			if (getBitInByte(way, ways) == 1) {
				Power p = new Power();
				p.setWay(way);
				if (getBitInByte(way, status) == 1) {
					p.setOn(true);
				} else {
					p.setOn(false);
				}
				this.power[index] = p;
				index++;
			}
		}
		return this;
	}

	@Override
	public void setupItemIcons(View v, CallBackSet.OnWidgetItemClicked listener,
			int position, CallBackSet.OnViewVisibility listAdapter) {
		ImageView online = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_online);
		// The device is treated as offline when it has no ways. Offline devices are reset so that
		// every way icon below shows off.
		if (getPower() == null || getPower().length < 1) {
			this.setOnline(false);
		}
		if (this.isOnline()) {
			online.setImageResource(R.drawable.ic_blue_connection);
		} else {
			online.setImageResource(R.drawable.ic_blue_disconnection);
			reset();
		}

		final ImageView ivpower = (ImageView) v
				.findViewById(R.id.list_item_entry_dev_24g_power);
		final LinearLayout rlMulPower = (LinearLayout) v
				.findViewById(R.id.rlMulPower);
		final LinearLayout llPower0 = (LinearLayout) v
				.findViewById(R.id.llPower0);
		final LinearLayout llPower1 = (LinearLayout) v
				.findViewById(R.id.llPower1);
		final LinearLayout llPower2 = (LinearLayout) v
				.findViewById(R.id.llPower2);
		final LinearLayout llPower3 = (LinearLayout) v
				.findViewById(R.id.llPower3);
		final LinearLayout llPower4 = (LinearLayout) v
				.findViewById(R.id.llPower4);
		final LinearLayout llPower5 = (LinearLayout) v
				.findViewById(R.id.llPower5);
		final LinearLayout llPower6 = (LinearLayout) v
				.findViewById(R.id.llPower6);
		final LinearLayout llPower7 = (LinearLayout) v
				.findViewById(R.id.llPower7);
		final ImageView power0 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power0);
		final ImageView power1 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power1);
		final ImageView power2 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power2);
		final ImageView power3 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power3);
		final ImageView power4 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power4);
		final ImageView power5 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power5);
		final ImageView power6 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power6);
		final ImageView power7 = (ImageView) v
				.findViewById(R.id.dev_unit_mul_power7);

		if (getPower() == null) {
			setPower(new Power[0]);
		}

		// The eight sub-rows are indexed by position in the power array, so power may hold at most
		// eight entries.
		final LinearLayout[] llArray = { llPower0, llPower1, llPower2,
				llPower3, llPower4, llPower5, llPower6, llPower7 };
		final ImageView[] ivArray = { power0, power1, power2, power3, power4,
				power5, power6, power7 };
		if (power != null && power.length > 1) {
			for (int a = 0; a < 8; a++) {
				if (a < power.length) {
					llArray[a].setVisibility(View.VISIBLE);
				} else {
					llArray[a].setVisibility(View.GONE);
				}
			}
		}

		boolean isLeastOneOn = false;
		ivpower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When there is more than one way, a tap on the main icon opens or closes the
				// sub-row panel and informs the adapter by device id; a list scroll happens only
				// on opening. With one way or none, the tap goes to onPowerClicked.
				if (power != null && power.length > 1) {
					int state = rlMulPower.getVisibility();
					if (state == View.GONE) {
						rlMulPower.setVisibility(View.VISIBLE);
						listAdapter.onMulPowerVisibility(id, View.VISIBLE);
						listener.scrollListView(position);
					} else {
						rlMulPower.setVisibility(View.GONE);
						listAdapter.onMulPowerVisibility(id, View.GONE);
					}
				} else {
					if (listener != null) {
						listener.onPowerClicked(v, position);
					}
				}

			}
		});

		if (power != null && power.length < 1) {
			ivpower.setImageResource(R.drawable.ic_blue_power_off);
		}

		if (power != null && power.length > 1) {
			// Binds and paints the sub-row icon for each entry while recording whether any way is
			// on, for the combined icon below.
			for (wayNo = 0; wayNo < power.length; wayNo++) {
				ivArray[wayNo].setOnClickListener(new View.OnClickListener() {
					int tmp = wayNo;

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onMulPowerClicked(v, position, tmp);
						}
					}
				});

				if (power[wayNo].isOn()) {
					isLeastOneOn = true;
					ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_on);
				} else {
					ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_off);
				}
			}

			// The combined icon counts as on only if some way is on and the device is online.
			if (isLeastOneOn && this.isOnline()) {
				ivpower.setImageResource(R.drawable.ic_blue_power_more_on);
			} else {
				ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
			}
		}

		// With exactly one way, the main icon reflects that way directly, and it shows on only
		// while the device is online.
		if (power != null && power.length == 1) {
			if (power[0].isOn() && this.isOnline()) {
				ivpower.setImageResource(R.drawable.ic_blue_power_on);
			} else {
				ivpower.setImageResource(R.drawable.ic_blue_power_off);
			}
		}

	}

	/**
	 * Setting position pos marks bit 0x80 >> pos, so pos 1 sets 0x40; valid positions are 0 to 7.
	 */
	public void enBitInByte(int pos, byte[] b) {
		b[0] |= (byte) (128 >> pos); // 高位字节为0,与其相or,可把该位置"1",其余位不变.
	}

	public void disBitInByte(int pos, byte[] b) {
		b[0] &= (byte) ~(128 >> pos); // 其余位为1,其余位不变.
	}

	/**
	 * The bit is either 0 or equal to the mask, so dividing by the mask returns 0 or 1. For
	 * example, pos 1 on 0x48 gives 0x40 / 0x40 = 1.
	 */
	public int getBitInByte(int pos, byte[] b) {
		return ((128 >> pos) & b[0]) / (128 >> pos);
	}

	/**
	 * Counts only bits 0 to 7, so a negative byte counts the same as its unsigned value; 0x48
	 * gives 2.
	 */
	public int countBitsInByte(byte b) {
		int count = 0;
		for (int i = 0; i < 8; i++) {
			if ((b & (0x01 << i)) != 0)
				count++;
		}
		return count;
	}
}
