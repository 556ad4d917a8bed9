/*
 * Carries command 0x45 as one AppCmdJson45 encoded in JSON. decomposeOptContent parses OptContent
 * into appCmdJson45, and composeOptContent serializes it back with the same @Expose-only Gson.
 * getAnswer returns a new AppCmd02. AppCmd5D inherits this behaviour under command 0x5D.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson45;
import com.soltera.utils.ByteUtils;

public class AppCmd45 extends AppProtocal {
	public static final byte CommandCode= 0x45;
	private static String TAG = "AppCmd45";

	private AppCmdJson45 appCmdJson45 = new AppCmdJson45();

	public AppCmdJson45 getAppCmdJson45() {
		return appCmdJson45;
	}

	public void setAppCmdJson45(AppCmdJson45 appCmdJson45) {
		this.appCmdJson45 = appCmdJson45;
	}
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();
	
	public AppCmd45(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, jsonStr);	
		// Replaces the held object, so one read earlier through getAppCmdJson45 is not updated.
		this.appCmdJson45 = gson.fromJson(jsonStr, AppCmdJson45.class);
	}
	@Override
	public AppProtocal getAnswer() {
		return new AppCmd02();
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson45, AppCmdJson45.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}

}
