/*
 * Sends command 0x40 with a dn value and a port. send writes both into the AppCmdJson40 payload,
 * then passes composeProto's bytes to App.netServices.sendMsgToServer. composeOptContent emits the
 * payload's @Expose fields as pretty-printed JSON, and incoming content is not parsed.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson40;
import com.soltera.utils.ByteUtils;

public class AppCmd40 extends AppProtocal {
	public static final byte CommandCode= 0x40;
	private static String TAG = "AppCmd40";

	private AppCmdJson40 appCmdJson40 = new AppCmdJson40();
	
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();

	public AppCmd40(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
	 	
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson40, AppCmdJson40.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(String dn,int port){
		this.appCmdJson40.setDn(dn);
		this.appCmdJson40.setPort(port);
	Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(this.composeProto());
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
