/*
 * Passes messages to android.util.Log at info, warning and error level under the given tag.
 */
package com.soltera.business;

import android.util.Log;

/**
 * The app's log. It keeps no state, so any thread may call it. A null msg is logged as "null",
 * because android.util.Log throws on a null message.
 */
public class Lol {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
