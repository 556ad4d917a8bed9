/*
 * Shows each power output as a grid cell, picking the on or off layout from its state and
 * labelling it "No." with its way counted from one. A way of -1 makes the cell a disabled cell
 * with the unavailable text.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.json.objects.Power;

import java.util.ArrayList;

public class GridViewPowersAdapter extends BaseAdapter
{
	private final static String TAG = GridViewPowersAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	private boolean isReordering = false;

	private int devType;

	private ArrayList<Power> powerList;

	public GridViewPowersAdapter(Context context, ArrayList<Power> powers, int devType)
	{
		this.powerList = powers;
		this.devType = devType;
		inflater = LayoutInflater.from(context);
	}

	public boolean isReordering()
	{
		return isReordering;
	}

	public void setReordering(boolean isReordering)
	{
		this.isReordering = isReordering;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid has no cells.
		return (powerList != null) ? powerList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return powerList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		TextView title;

		// Each call inflates the off layout and swaps in the on layout when the output is on, so
		// convertView is never reused.
		view = inflater.inflate(R.layout.item_grid_power_unit_off, null);
		if (powerList.get(position).isOn()) {
			view = inflater.inflate(R.layout.item_grid_power_unit_on, null);
		}

		title = (TextView) view.findViewById(R.id.tvWayLable);

		int wayNo = 0;
		// Ways start at 0 in the data, so way 4 is shown as "No.5".
		wayNo = powerList.get(position).getWay() + 1;

		title.setText("No." + wayNo);

		// Only a way of -1 reaches 0 after the increment; such a cell shows the unavailable text
		// and is disabled.
		if (wayNo == 0) {
			title.setText(R.string.devices_state_unavailable);
			view.setEnabled(false);
		}

		return view;
	}
}
