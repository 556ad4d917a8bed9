/*
 * Carries command 0x41, whose payload is a single AppCmdJson41 encoded as JSON.
 * decomposeOptContent parses OptContent into appCmdJson41 and composeOptContent writes it back,
 * both through one Gson instance that handles only @Expose fields. getAnswer returns a new
 * AppCmd02, and the parsed object is exposed through the getter and setter.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson41;
import com.soltera.utils.ByteUtils;

public class AppCmd41 extends AppProtocal {
	public static final byte CommandCode= 0x41;
	private static String TAG = "AppCmd41";

	private AppCmdJson41 appCmdJson41 = new AppCmdJson41();

	public AppCmdJson41 getAppCmdJson41() {
		return appCmdJson41;
	}

	public void setAppCmdJson41(AppCmdJson41 appCmdJson41) {
		this.appCmdJson41 = appCmdJson41;
	}
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();
	
	public AppCmd41(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, jsonStr);	
		this.appCmdJson41 = gson.fromJson(jsonStr, AppCmdJson41.class);
	}
	@Override
	public AppProtocal getAnswer() {
		return new AppCmd02();
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson41, AppCmdJson41.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}

}
