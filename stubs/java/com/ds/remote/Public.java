package com.ds.remote;

import java.util.Calendar;

/**
 * Stand-in for the vendor IR remote library's helpers (com.ds.remote.Public): the phone's local
 * clock, which the remote puts into the codes it sends.
 */
public class Public {

	public static int get_current_hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int get_current_minute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}
}
