/*
 * Wraps the telephony service to read the phone's own number and turns every failure into an empty
 * result.
 */
package com.soltera.business;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone number of the SIM card, to pre-fill the user name.
 */
public class SIMCardInfo {
	private static final String TAG = "SIMCardInfo";
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		// The service is looked up once; each call to getNativePhoneNumber reads the number again.
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns "" when there is no SIM, the SIM carries no number, or reading it is not allowed.
	 */
	public String getNativePhoneNumber() {
		String number = null;
		try {
			number = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			Lol.w(TAG, "无权读取本机号码");
		}
		if (number == null) {
			number = "";
		}
		return number;
	}

}
