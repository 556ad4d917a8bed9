/*
 * Declares two callback interfaces for device rows: one reports clicks to the screen that owns the
 * list, the other tells the adapter when a row's panel opens or closes.
 */
package com.soltera.business;

import android.view.View;

/**
 * Callbacks between a device list row and the screen or adapter that shows it.
 */
public class CallBackSet {

	/**
	 * Clicks in a device row, handled by the screen that owns the list.
	 */
	public interface OnWidgetItemClicked {
		void onMoreClicked(View v, int position);

		void onPowerClicked(View v, int position);

		/**
		 * way is the index of the button pressed in the row's multi-way panel.
		 */
		void onMulPowerClicked(View v, int position, int way);

		/**
		 * Called with the row's position after that row opens its multi-way panel.
		 */
		void scrollListView(int position);
	}

	/**
	 * Tells the adapter that the multi-way panel of the device devId was opened or closed.
	 */
	public interface OnViewVisibility {
		void onMulPowerVisibility(String devId, int visibility);
	}

}
