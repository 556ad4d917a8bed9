/*
 * Shows devices as numbered rows, choosing a layout per device type and filling in icon, name,
 * place and network icon. It extends ArrayAdapter but answers getView, getCount and getItem from
 * its own devList, and remove(int) and insert edit that list directly before refreshing. Devices
 * report panel toggles through onMulPowerVisibility, which stores one device id and visibility so
 * that, after the refresh, only that row shows its multi-power panel.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.business.CallBackSet;
import com.soltera.business.Lol;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.utils.Utils;

import java.util.ArrayList;

public class FavorListAdapter extends ArrayAdapter<Devices> implements CallBackSet.OnViewVisibility
{
	private String TAG = FavorListAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<Devices> devList;

	private String lastUnfoldId = null;
	private int lastVisibility;

	private CallBackSet.OnWidgetItemClicked listener;

	public FavorListAdapter(Context context, ArrayList<Devices> devList)
	{
		// Resource 0 is passed because getView inflates its own layouts.
		super(context, 0, devList);
		this.context = context;
		this.devList = devList;
	}

	public void setListener(CallBackSet.OnWidgetItemClicked listener)
	{
		this.listener = listener;
	}

	public void setLastVisibility(int lastVisibility)
	{
		this.lastVisibility = lastVisibility;
	}

	// 重写getView方法
	@Override
	public View getView(final int pos, View v, ViewGroup parent)
	{
		Devices dev24G = devList.get(pos);

		LayoutInflater li = LayoutInflater.from(context);

		// With six view types reported, a recycled v already has the layout for this type, so only
		// a null v is inflated.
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

		TextView order = (TextView) v.findViewById(R.id.tvOrder);
		// Rows count from 1, so position 0 shows "1"; the number is rewritten on every bind, so
		// moved or recycled rows stay right.
		order.setText(String.valueOf(pos + 1) + "");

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

		// This adapter is handed over as the callback that receives the device's panel toggles.
		dev24G.setupItemIcons(v, listener, pos, this);

		// Case is ignored in the id match; every non-matching row is set to GONE, which folds
		// recycled views expanded for another device.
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
	public void setNotifyOnChange(boolean notifyOnChange)
	{
		super.setNotifyOnChange(notifyOnChange);

		// Logs each change to the auto-notify setting after it is applied.
		Lol.i(TAG, ".setNotifyOnChange");
	}

	@Override
	public void onMulPowerVisibility(String devId, int visibility)
	{
		// view 展开/收缩
		lastUnfoldId = devId;
		// Storing a new id drops the old one, so only the latest toggled device stays unfolded.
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
	public Devices getItem(int position)
	{
		return devList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Removes by position and refreshes at once; an index outside the list throws from ArrayList.
	 */
	public void remove(int index)
	{
		devList.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public void insert(Devices dev, int index)
	{
		// Later devices shift down by one, for example inserting at 0 moves the old first device
		// to position 1, shown as number 2.
		devList.add(index, dev);
		notifyDataSetChanged();
	}

	/**
	 * Six types match the layout indexes 0 to 5 that getItemViewType can return.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 6;
	}

	/**
	 * Tests the type groups in order and returns the first match, or 5 when none matches. For
	 * example type 16 yields 4, type 255 yields 0, and type 3 yields 5.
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
