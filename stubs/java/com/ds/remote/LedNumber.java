package com.ds.remote;

import android.widget.ImageView;

/**
 * Stand-in for the vendor IR remote library's LCD digit (com.ds.remote.LedNumber): the seven
 * segment views a to g of one digit of the remote's LCD, filled in by the screen.
 */
public class LedNumber {
	public ImageView a;
	public ImageView b;
	public ImageView c;
	public ImageView d;
	public ImageView e;
	public ImageView f;
	public ImageView g;
}
