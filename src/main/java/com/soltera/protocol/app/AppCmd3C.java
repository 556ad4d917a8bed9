/*
 * Sends command 0x3C with a scene id as JSON. send stores the id in the AppCmdJson3C payload, then
 * passes composeProto's result to App.netServices.sendMsgToServer. composeOptContent serializes
 * the payload's @Expose fields with the instance's pretty-printing Gson, and nothing is decoded on
 * receipt.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson3C;
import com.soltera.utils.ByteUtils;

public class AppCmd3C extends AppProtocal {
	public static final byte CommandCode= 0x3C;
	private static String TAG = "AppCmd3C";

	private AppCmdJson3C appCmdJson3C = new AppCmdJson3C();
	/**
	 * One Gson per instance, reused by every composeOptContent call.
	 */
	Gson gson = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create();
	public AppCmd3C(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
	 	
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson3C, AppCmdJson3C.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(String sceneid){
		this.appCmdJson3C.setSceneid(sceneid);
	Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));

		App.netServices.sendMsgToServer(this.composeProto());
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
