package com.soltera.view;

/**
 * Callbacks of ColorPickerView.
 */
public interface ColorPickerListener {

	interface OnColorChangedListener {
		/**
		 * The colour the user picked, opaque ARGB.
		 */
		void colorChanged(int color);
	}
}
