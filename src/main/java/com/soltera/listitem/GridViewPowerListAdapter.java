/*
 * Shows each power output as a grid cell with an on or off icon and its way number counted from
 * one. Every cell is built fresh from the current Power state.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.json.objects.Power;

import java.util.ArrayList;

public class GridViewPowerListAdapter extends BaseAdapter
{
	private final static String TAG = GridViewPowersAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	private ArrayList<Power> powerList;

	public GridViewPowerListAdapter(Context context, ArrayList<Power> powers)
	{
		this.powerList = powers;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid shows no cells.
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
		ImageView image;
		TextView title;

		// convertView is not reused; each call inflates a new cell.
		view = inflater.inflate(R.layout.item_grid_power_list, null);	


		image = (ImageView) view.findViewById(R.id.iv_favor_unit_power);
		title = (TextView) view.findViewById(R.id.tv_favor_unit_wayno);

		if (powerList.get(position).isOn()) {
			image.setImageResource(R.drawable.ic_blue_power_more_on);
		} else {
			image.setImageResource(R.drawable.ic_blue_power_off);
		}

		int wayNo = 0;
		// Ways count from 0 but are shown from 1, so way 2 is labelled "3路".
		wayNo = powerList.get(position).getWay() + 1;

		title.setText(wayNo + "路");

		return view;
	}
}
