/*
 * Binds a list of access-point entries to rows, one item_wifi_ap_list view per entry, showing its
 * SSID, its level as a percentage and its BSSID. The caller's list is kept by reference, so edits
 * to it appear after the list view refreshes.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.activity.R;

import java.util.ArrayList;

public class ApListAdapter extends BaseAdapter
{
	private String TAG = ApListAdapter.class.getSimpleName();

	private Context context;
	private ArrayList<ItemApInfo> apList;

	public ApListAdapter(Context context, ArrayList<ItemApInfo> apList)
	{
		this.context = context;
		this.apList = apList;

	}

	// 重写getView方法
	@Override
	public View getView(int pos, View convertView, final ViewGroup parent)
	{

		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over from a recycled row.
		View view = LayoutInflater.from(context).inflate(R.layout.item_wifi_ap_list, null);

		if (view != null) {

			TextView ssid = (TextView) view.findViewById(R.id.list_item_entry_setting_wifi_ssid);
			TextView des = (TextView) view.findViewById(R.id.list_item_entry_setting_wifi_description);
			TextView level = (TextView) view.findViewById(R.id.list_item_entry_setting_wifi_level);

			ItemApInfo item = apList.get(pos);

			if (ssid != null) {
				ssid.setText(item.getSsid());
			}

			if (level != null) {
				// The level gets a percent sign, for example 75 is shown as "75%".
				level.setText(item.getLelvel() + "%");
			}

			if (des != null) {
				des.setText("BSSID: " + item.getBssid());
			}
		}

		return view;
	}

	@Override
	public int getCount()
	{
		return apList.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return apList.get(position);
	}

}
