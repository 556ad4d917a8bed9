/*
 * Reuses AppCmd45's handling; the constructor overwrites the inherited 0x45 with 0x5D.
 */
package com.soltera.protocol.app;

public class AppCmd5D extends AppCmd45 {
	public static final byte CommandCode= 0x5D;
	private static String TAG = "AppCmd5D";

	public AppCmd5D() {
		CmdCode[0] = CommandCode;
	}
}
