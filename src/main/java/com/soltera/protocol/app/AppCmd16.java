/*
 * Sends command 0x16 with no payload: composeOptContent returns a zero-length array, and send logs
 * the code in hex and hands composeProto()'s result to App.netServices.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;

public class AppCmd16 extends AppProtocal {

	public static final byte CommandCode = 0x16;
	private static String TAG = "AppCmd16";
	
	
	public AppCmd16() {	
		super();
		CmdCode[0] = CommandCode;
	}
	
	

	@Override
	public void decomposeOptContent() {
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {			
		return new byte[0];
	}
	
	
	public void send(){
		Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(composeProto());

	}

}
