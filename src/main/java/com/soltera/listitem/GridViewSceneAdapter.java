/*
 * Shows scenes in a grid, each cell with its name, an image chosen by image number, its position
 * counted from one, and a drag bar shown only while reordering. Cells are reused through a holder
 * kept as the view tag. exchange swaps two scenes in the list and in their order values, then
 * refreshes; remove and insert only edit the list and leave the refresh to the caller.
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
import com.soltera.business.Lol;
import com.soltera.json.objects.SceneMode;

import java.util.ArrayList;

public class GridViewSceneAdapter extends BaseAdapter
{
	private final static String TAG = "AdapterGridViewScene";

	private LayoutInflater inflater;

	private boolean isReordering = false;

	/**
	 * Image numbers index this table; getView uses the last entry for numbers past the end.
	 */
	private int[] imagesMap = { R.drawable.scene00, R.drawable.scene01, R.drawable.scene02, R.drawable.scene03, R.drawable.scene04, R.drawable.scene05, R.drawable.scene06, R.drawable.scene07, R.drawable.scene08,
			R.drawable.scene09, R.drawable.scene10, R.drawable.scene11, R.drawable.scene12, R.drawable.scene13, R.drawable.scene14, R.drawable.scene15 };

	private ArrayList<SceneMode> sceneList;

	public GridViewSceneAdapter(Context context, ArrayList<SceneMode> scene)
	{
		this.sceneList = scene;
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
		return (sceneList != null) ? sceneList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return sceneList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void remove(SceneMode scene)
	{
		// ArrayList.remove(Object) drops the first element equal to scene; no refresh happens
		// here.
		sceneList.remove(scene);
		Lol.i(TAG, "SceneMode name: " + scene.getName());
	}

	public void insert(SceneMode scene, int dstPos)
	{
		// dstPos may run from 0 to the list size; no refresh happens here.
		sceneList.add(dstPos, scene);
		Lol.i(TAG, "SceneMode name: " + scene.getName() + ", SceneMode dstPos:" + dstPos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_grid_unit, null);

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.dragbar = (ImageView) convertView.findViewById(R.id.dragbar);
			viewHolder.order = (TextView) convertView.findViewById(R.id.order);
			// Keeping the holder as the tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(sceneList.get(position).getName());

		// Set on each bind so recycled cells follow the current reordering state.
		if (isReordering) {
			viewHolder.dragbar.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dragbar.setVisibility(View.GONE);
		}

		// Numbers past the table fall back to the last image, e.g. 20 shows scene15.
		if (sceneList.get(position).getImageno() < imagesMap.length) {
			viewHolder.image.setImageResource(imagesMap[sceneList.get(position).getImageno()]);
		} else {
			viewHolder.image.setImageResource(imagesMap[imagesMap.length - 1]);
		}

		viewHolder.order.setText(position + 1 + "");

		return convertView;
	}

	/**
	 * Exchange elements in the list and swap their order values.
	 */
	public void exchange(int startPosition, int endPosition)
	{
		// Puts the lower position first, so exchange(5, 2) works on 2 and 5.
		if (startPosition > endPosition) {
			int tmp01 = endPosition;
			endPosition = startPosition;
			startPosition = tmp01;
		}
		SceneMode endObject = (SceneMode) getItem(endPosition);
		SceneMode startObject = (SceneMode) getItem(startPosition);

		// Order values are swapped along with the positions, so each scene's order matches its new
		// place.
		int tmp = endObject.getOrder();
		endObject.setOrder(startObject.getOrder());
		startObject.setOrder(tmp);

		Lol.i(TAG, startPosition + "========" + endPosition);
		sceneList.set(startPosition, endObject);
		sceneList.set(endPosition, startObject);
		notifyDataSetChanged();
	}

}
