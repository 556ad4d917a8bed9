/*
 * Supplies sixteen fixed scene images to a Gallery, each drawn fit-to-size inside a grey padded
 * frame. Items are identified by their index. The constructor reads one styled attribute into
 * mGalleryItemBackground.
 */
package com.soltera.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvaza.activity.R;

public class GalleryAdapter extends BaseAdapter
{
	int mGalleryItemBackground;
	private Context context;

	public GalleryAdapter(Context c)
	{
		context = c;
		// The TypedArray is recycled straight after its one value is read, as arrays from
		// obtainStyledAttributes must be.
		TypedArray typearry = context.obtainStyledAttributes(R.styleable.HelloGallery);
		// Reads the first attribute of the HelloGallery styleable, with 0 when it is unset.
		mGalleryItemBackground = typearry.getResourceId(0, 0);
		typearry.recycle();
	}

	private Integer[] imgRes = new Integer[] { R.drawable.ic_scene0, R.drawable.ic_scene1, R.drawable.ic_scene2, R.drawable.ic_scene3, R.drawable.ic_scene4, R.drawable.ic_scene5, R.drawable.ic_scene6,
			R.drawable.ic_scene7, R.drawable.ic_scene8, R.drawable.ic_scene9, R.drawable.ic_scene10, R.drawable.ic_scene11, R.drawable.ic_scene12, R.drawable.ic_scene13, R.drawable.ic_scene14,
			R.drawable.ic_scene15, };

	@Override
	public int getCount()
	{
		return imgRes.length;
	}

	@Override
	public Object getItem(int i)
	{
		// The item is its own position, boxed as an Integer.
		return i;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		ImageView imageview = new ImageView(context);

		// The modulo keeps the index in range, so a position past the end wraps, e.g. 17 shows
		// image 1.
		imageview.setImageResource(imgRes[i % imgRes.length]);

		imageview.setLayoutParams(new Gallery.LayoutParams(120, 105));
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setBackgroundResource(R.drawable.ff_itemunselect);

		RelativeLayout borderImg = new RelativeLayout(context);
		// Four pixels of padding over the grey background form the frame around the image.
		borderImg.setPadding(4, 4, 4, 4);
		borderImg.setBackgroundColor(0xff696969);
		borderImg.addView(imageview);

		return borderImg;
	}

}
