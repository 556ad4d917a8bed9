/*
 * Feeds the login drop-down from saved ItemUserDropDown entries and shows only each user name.
 * getView sends a tap on the row and a tap on its delete icon to separate listener methods, each
 * with the row position. With no listener set, both taps do nothing.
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

import java.util.ArrayList;

/**
 * Saved users in the login drop-down. The list is held by reference: the caller removes entries
 * from this same instance when a delete icon is tapped.
 */
public class UserDropListAdapter extends BaseAdapter
{
	public interface OnWidgetItemClicked
	{
		void onDrogItemClicked(View v, int pos);

		void onDrogDelClicked(View v, int pos);
	}

	private Context context;
	private ArrayList<ItemUserDropDown> userList;
	private OnWidgetItemClicked listener;

	public UserDropListAdapter(Context context, ArrayList<ItemUserDropDown> userList)
	{
		this.context = context;
		this.userList = userList;
	}

	public void setListener(OnWidgetItemClicked listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return userList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return userList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent)
	{
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_ui_user_drop_down, parent, false);
		}

		TextView name = (TextView) v.findViewById(R.id.tvUserDropName);
		ImageView del = (ImageView) v.findViewById(R.id.ivUserDropDel);

		// Only the name is shown; the password and other saved fields stay in the item, where the
		// caller reads them through getItem or its own list.
		name.setText(userList.get(pos).getUser());

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null) {
					listener.onDrogItemClicked(view, pos);
				}
			}
		});

		// The delete icon has its own click listener and takes the tap itself, so tapping it does
		// not also fire the row's click.
		del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null) {
					listener.onDrogDelClicked(view, pos);
				}
			}
		});

		return v;
	}
}
