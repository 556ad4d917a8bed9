/*
 * Sends command 0x46 carrying user, email and locale values. send copies the three arguments into
 * the AppCmdJson46 payload, then passes composeProto's bytes to App.netServices.sendMsgToServer.
 * composeOptContent renders the payload's @Expose fields as pretty-printed JSON. Received content
 * is not parsed, and getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson46;
import com.soltera.utils.ByteUtils;

public class AppCmd46 extends AppProtocal {
	public static final byte CommandCode= 0x46;
	private static String TAG = "AppCmd46";

	private AppCmdJson46 appCmdJson46 = new AppCmdJson46();
	
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();

	public AppCmd46(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
	 	
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson46, AppCmdJson46.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(String user, String email, String locale){
		this.appCmdJson46.setUser(user);
		this.appCmdJson46.setEmail(email);
		this.appCmdJson46.setLocale(locale);
	// Integer.toHexString gets the byte widened to int; 0x46 is positive, so the text is "46".
	Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));

		App.netServices.sendMsgToServer(this.composeProto());
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
