/*
 * Feeds a ListView from a list of ItemSceneDevices held by reference, so changes the caller makes
 * to that list show after the next notifyDataSetChanged. getView binds one row from the item's
 * ctrlinfo device and scenedev settings. It routes switch, delete and row taps with the row
 * position to one OnWidgetItemClicked. setExecStage switches every row between editing and a
 * read-only status view, but it does not refresh the list, so the caller must do that for the
 * change to show.
 */
package com.soltera.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.json.objects.Devices;

import java.util.ArrayList;

/**
 * Rows of a scene's devices: icon, name, place, target state, an enabled switch and a delete
 * control. In the exec stage the edit controls are hidden and each row shows its exec status
 * (-1 failed, 0 offline, 1 skipped, 2 waiting, 3 sent, 4 done).
 */
public class SceneDevicesAdapter extends BaseAdapter
{
	public interface OnWidgetItemClicked
	{
		void onItemClicked(View v, int pos);

		void onCheckedChange(CompoundButton buttonView, boolean isChecked, int pos);

		void onDeleteClicked(View v, int pos);
	}

	private Context context;
	private ArrayList<ItemSceneDevices> sceneDevList;
	private OnWidgetItemClicked listener;
	private boolean isExecStage = false;

	public SceneDevicesAdapter(Context context, ArrayList<ItemSceneDevices> sceneDevList)
	{
		this.context = context;
		this.sceneDevList = sceneDevList;
	}

	public void setListener(OnWidgetItemClicked listener)
	{
		this.listener = listener;
	}

	public void setExecStage(boolean isExecStage)
	{
		this.isExecStage = isExecStage;
	}

	@Override
	public int getCount()
	{
		return sceneDevList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sceneDevList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent)
	{
		// A recycled row keeps the listeners and visibility of the row it showed before, which is
		// why both branches below set them again.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_ui_scene_device, parent, false);
		}

		ImageView icon = (ImageView) v.findViewById(R.id.ivSceneDevIcon);
		TextView name = (TextView) v.findViewById(R.id.tvSceneDevName);
		TextView place = (TextView) v.findViewById(R.id.tvSceneDevPlace);
		TextView state = (TextView) v.findViewById(R.id.tvSceneDevState);
		TextView status = (TextView) v.findViewById(R.id.tvSceneDevStatus);
		CompoundButton enabled = (CompoundButton) v.findViewById(R.id.swSceneDevEnabled);
		ImageView del = (ImageView) v.findViewById(R.id.ivSceneDevDel);

		ItemSceneDevices item = sceneDevList.get(pos);
		Devices dev = item.getCtrlinfo();

		icon.setImageResource(dev.getIconID());
		name.setText(dev.getName());
		place.setText(dev.getPlace());
		state.setText(dev.toStatusString());

		// The listener is cleared before setChecked, so binding a row never sends a command.
		enabled.setOnCheckedChangeListener(null);
		enabled.setChecked(item.getScenedev().isEnabled());

		// The exec stage returns early with the row's click listener removed and clicks turned
		// off, so a recycled edit row cannot still open the device; the switch has no listener
		// left, since it was cleared above.
		if (isExecStage) {
			enabled.setVisibility(View.GONE);
			del.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			status.setText(statusResId(item.getStatus()));
			v.setOnClickListener(null);
			v.setClickable(false);
			return v;
		}

		// These are set again because a recycled view may come from an exec-stage row, where they
		// were hidden.
		enabled.setVisibility(View.VISIBLE);
		del.setVisibility(View.VISIBLE);
		status.setVisibility(View.GONE);

		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (listener != null) {
					// pos is captured per bind, so a recycled view reports the position it was
					// last bound to, not the one it first showed.
					listener.onCheckedChange(buttonView, isChecked, pos);
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null) {
					listener.onDeleteClicked(view, pos);
				}
			}
		});

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null) {
					listener.onItemClicked(view, pos);
				}
			}
		});

		return v;
	}

	/**
	 * Maps an exec status to its text; 4 and any unlisted value, such as 7, show as done.
	 */
	private int statusResId(int status)
	{
		switch (status) {
		case -1:
			return R.string.ui_scene_exec_failed;
		case 0:
			return R.string.ui_scene_exec_offline;
		case 1:
			return R.string.ui_scene_exec_skipped;
		case 2:
			return R.string.ui_scene_exec_waiting;
		case 3:
			return R.string.ui_scene_exec_sent;
		case 4:
		default:
			return R.string.ui_scene_exec_done;
		}
	}
}
