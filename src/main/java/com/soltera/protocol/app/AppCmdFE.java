/*
 * Sends command 0xFE with no payload bytes. send hands composeProto's output to
 * App.netServices.sendMsgToServer, and nothing is decoded on receipt.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;

public class AppCmdFE extends AppProtocal {
	public static final byte CommandCode= (byte) 0xFE;
	private static String TAG = "AppCmdFE";
	public AppCmdFE(){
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
		// 0xFE is stored as -2 and widened with its sign, giving "fffffffe".
		Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));

		App.netServices.sendMsgToServer(this.composeProto());
	}
}
