/*
 * Inherits everything from AppCmd07 except the command code and the send step, which is overridden
 * below.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;

public class AppCmd12 extends AppCmd07 {

	public static final byte CommandCode = 0x12;
	
	private static String TAG = "AppCmd12";

	
	public AppCmd12() {	
		super();
		// Runs after AppCmd07's constructor, so 0x12 replaces whatever that constructor put in
		// CmdCode[0].
		CmdCode[0] = CommandCode;
	}
	

	@Override
	public void send(Devices dev){
		setDev(dev);
		Lol.i(TAG, "向服务器发送的指令号："+
				Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(composeProto());
		
	}
}
