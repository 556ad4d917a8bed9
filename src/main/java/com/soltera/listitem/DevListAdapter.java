/*
 * Binds devices to rows whose layout is chosen by device type and fills in icon, name, place and
 * network icon. Each device wires its own icons through setupItemIcons and gets this adapter as
 * its visibility callback. When a device reports a toggle through onMulPowerVisibility, the
 * adapter stores that one id and visibility and refreshes, and getView reapplies the stored state.
 * Because only one id is kept, at most one row shows its multi-power panel and every other row is
 * folded.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.business.CallBackSet;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.utils.Utils;

import java.util.ArrayList;

public class DevListAdapter extends BaseAdapter implements CallBackSet.OnViewVisibility
{
	private Context context;
	private ArrayList<Devices> devList;

	/**
	 * Id of the device whose panel was last toggled; null folds every row.
	 */
	private String lastUnfoldId = null;
	private int lastVisibility;
	private CallBackSet.OnWidgetItemClicked listener;

	public DevListAdapter(Context context, ArrayList<Devices> devList)
	{
		super();
		this.context = context;
		this.devList = devList;
	}

	public void setLastUnfoldId(String lastUnfoldId)
	{
		this.lastUnfoldId = lastUnfoldId;
	}

	public void setLastVisibility(int lastVisibility)
	{
		this.lastVisibility = lastVisibility;
	}

	public void setListener(CallBackSet.OnWidgetItemClicked listener)
	{
		this.listener = listener;
	}

	// 重写getView方法
	@Override
	public View getView(final int pos, View v, ViewGroup parent)
	{
		Devices dev24G = devList.get(pos);

		LayoutInflater li = LayoutInflater.from(context);

		// Since getViewTypeCount reports six types, a recycled v passed in already holds the
		// layout for this type, so only a null v needs inflating.
		int type = getItemViewType(pos);

		if (v == null) {
			switch (type) {
			case 0:
				v = li.inflate(R.layout.item_device_unit_t08, null);
				break;
			case 1:
				v = li.inflate(R.layout.item_device_unit_t04, null);
				break;
			case 2:
				v = li.inflate(R.layout.item_device_unit_t06, null);
				break;
			case 3:
				v = li.inflate(R.layout.item_device_unit_t05, null);
				break;
			case 4:
				v = li.inflate(R.layout.item_device_unit_t10, null);
				break;
			case 5:
				v = li.inflate(R.layout.item_device_unit, null);
				break;
			}
		}

		RelativeLayout rlDrag = ((RelativeLayout) v.findViewById(R.id.rlDrag));
		rlDrag.setVisibility(View.GONE);

		ImageView devimg = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_devimg);
		TextView name = (TextView) v.findViewById(R.id.list_item_entry_dev_24g_name);
		ImageView netype = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_lan);
		TextView tvLocation = (TextView) v.findViewById(R.id.list_item_entry_dev_24g_location);
		ImageView more = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_details);
		LinearLayout rlMulPower = (LinearLayout) v.findViewById(R.id.rlMulPower);

		devimg.setImageResource(dev24G.getIconID());

		if (dev24G.isLanReachable()) {
			netype.setImageResource(R.drawable.ic_net_home);
		} else {// no lanReachable
			netype.setImageResource(R.drawable.ic_net_globe);
		}

		// type 8 always shows the empty connection icon
		if (dev24G.getType() == 8) {
			netype.setImageResource(R.drawable.ic_blue_conn_empty);
		}

		name.setText(dev24G.getName());

		tvLocation.setText(dev24G.getPlace());

		// type 0xFF shows its states instead of the place
		if (dev24G.getType() == 0xFF) {
			// The cast needs any device reporting type 0xFF to be a Dev24GTypeFF instance.
			Dev24GTypeFF tff = ((Dev24GTypeFF) dev24G);
			tvLocation.setText(tff.getStates());
		}

		more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.onMoreClicked(v, pos);
				}
			}
		});

		// Passing this adapter lets the device report panel toggles back through
		// onMulPowerVisibility.
		dev24G.setupItemIcons(v, listener, pos, this);

		// Ids are compared ignoring case; the matching row gets the stored visibility, and every
		// other row is set to GONE, which also folds a recycled view that was expanded for another
		// device.
		if ((lastUnfoldId != null) && lastUnfoldId.equalsIgnoreCase(dev24G.getId())) {
			if (rlMulPower != null) {
				rlMulPower.setVisibility(lastVisibility);
			}
		} else {// fold view
			if (rlMulPower != null) {
				rlMulPower.setVisibility(View.GONE);
			}
		}

		return v;
	}

	@Override
	public void onMulPowerVisibility(String devId, int visibility)
	{
		// view 展开/收缩
		lastUnfoldId = devId;
		// A new id replaces the old one, so expanding a second device folds the first on the
		// refresh below.
		lastVisibility = visibility;

		// Adapter数据变化
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return devList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return devList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * getItemViewType returns 0 to 5, so six types are needed; a smaller count would let it return
	 * a type the list cannot hold.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 6;
	}

	/**
	 * Maps device type to a layout index by testing the groups in order and returning the first
	 * match, with 5 for a type in no group. For example type 13 yields 1, type 255 (0xFF) yields
	 * 0, and type 3 yields 5.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int p = devList.get(position).getType();

		int[] no1array = { 4, 6, 7, 13 };
		int[] no2array = {
				11,
				12,
				15
		};

		int[] no3array = { 5, 10 };
		int[] no4array = { 16 };

		if (Utils.isInIntArray(p, new int[] { 8, 9, 14, 255 }))
			return 0;
		if (Utils.isInIntArray(p, no1array))
			return 1;
		if (Utils.isInIntArray(p, no2array))
			return 2;
		if (Utils.isInIntArray(p, no3array))
			return 3;
		if (Utils.isInIntArray(p, no4array))
			return 4;

		return 5;
	}

}
