/*
 * Reuses AppCmd44's scene-list handling; this constructor runs after AppCmd44's, replacing 0x44
 * with 0x5C.
 */
package com.soltera.protocol.app;

public class AppCmd5C extends AppCmd44 {
	public static final byte CommandCode= 0x5C;
	private static String TAG = "AppCmd5C";

	public AppCmd5C() {
		CmdCode[0] = CommandCode;
	}

}
