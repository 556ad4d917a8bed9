/*
 * Feeds a ListView from a list of ItemScheduleTask held by reference. getView fills each row from
 * the item's schedinfo task and ctrlinfo device. It sends switch, delete and row taps with the row
 * position to a single OnWidgetItemClicked, and these taps do nothing while no listener is set.
 * weekString turns the task's week bits into the day text.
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
import com.soltera.json.objects.ScheduleTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of a device's scheduled tasks: time, week days, the target state, an enabled switch and a
 * delete control.
 */
public class ScheduleTaskAdapter extends BaseAdapter
{
	public interface OnWidgetItemClicked
	{
		void onItemClicked(View v, int pos);

		void onCheckedChange(CompoundButton buttonView, boolean isChecked, int pos);

		void onDeleteClicked(View v, int pos);
	}

	private Context context;
	private ArrayList<ItemScheduleTask> taskList;
	private OnWidgetItemClicked listener;

	public ScheduleTaskAdapter(Context context, ArrayList<ItemScheduleTask> taskList)
	{
		this.context = context;
		this.taskList = taskList;
	}

	public void setListener(OnWidgetItemClicked listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return taskList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return taskList.get(position);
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
			v = LayoutInflater.from(context).inflate(R.layout.item_ui_schedule_task, parent, false);
		}

		TextView time = (TextView) v.findViewById(R.id.tvSchedTime);
		TextView week = (TextView) v.findViewById(R.id.tvSchedWeek);
		TextView state = (TextView) v.findViewById(R.id.tvSchedState);
		CompoundButton enabled = (CompoundButton) v.findViewById(R.id.swSchedEnabled);
		ImageView del = (ImageView) v.findViewById(R.id.ivSchedDel);

		ItemScheduleTask item = taskList.get(pos);
		ScheduleTask task = item.getSchedinfo();

		// Locale.US keeps ASCII digits whatever the phone's language; hour 7 and minute 5 print as
		// 07:05.
		time.setText(String.format(Locale.US, "%02d:%02d", task.getHour(), task.getMinute()));
		week.setText(weekString(task.getWeek()));
		state.setText(item.getCtrlinfo().toStatusString());

		// The listener is cleared before setChecked, so binding a row never sends a command.
		enabled.setOnCheckedChangeListener(null);
		enabled.setChecked(task.isEnabled());
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (listener != null) {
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

		// Each bind replaces the row's click listener, so a recycled view reports only its current
		// pos.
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
	 * Bit i of week is weekday i (0 = Sunday); 0 means once, all seven bits every day.
	 */
	private String weekString(int week)
	{
		// Only the low seven bits count, so a value with only higher bits set, such as 0x80, still
		// reads as once.
		if ((week & 0x7F) == 0) {
			return context.getString(R.string.ui_sched_once);
		}
		if ((week & 0x7F) == 0x7F) {
			return context.getString(R.string.ui_sched_every_day);
		}
		// The array needs at least seven names, indexed by bit number; fewer would throw when a
		// late bit is set.
		String[] days = context.getResources().getStringArray(R.array.ui_sched_week_days);
		StringBuilder sb = new StringBuilder();
		// Day names are joined with single spaces in bit order; 0x22 has bits 1 and 5 set and
		// gives the names at indexes 1 and 5.
		for (int i = 0; i < 7; i++) {
			if ((week & (1 << i)) != 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(days[i]);
			}
		}
		return sb.toString();
	}
}
