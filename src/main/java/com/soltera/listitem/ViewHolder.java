/*
 * Holds a grid cell's four views so the adapter can skip findViewById when a cell is reused; the
 * class is package-private and has no methods.
 */
package com.soltera.listitem;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one scene grid cell, kept in the cell's tag by GridViewSceneAdapter.
 */
class ViewHolder
{
	TextView title;
	ImageView image;
	ImageView dragbar;
	TextView order;
}
