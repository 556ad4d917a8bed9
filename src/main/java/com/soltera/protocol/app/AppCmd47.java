/*
 * Carries command 0x47, whose payload is one AppCmdJson47 in JSON form. decomposeOptContent turns
 * OptContent into text and parses it into appCmdJson47. composeOptContent serializes that object
 * back through the same Gson, which skips fields lacking @Expose. getAnswer returns a new
 * AppCmd02.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson47;
import com.soltera.utils.ByteUtils;

public class AppCmd47 extends AppProtocal {
	public static final byte CommandCode= 0x47;
	private static String TAG = "AppCmd47";

	private AppCmdJson47 appCmdJson47 = new AppCmdJson47();

	public AppCmdJson47 getAppCmdJson47() {
		return appCmdJson47;
	}

	public void setAppCmdJson47(AppCmdJson47 appCmdJson47) {
		this.appCmdJson47 = appCmdJson47;
	}
	/**
	 * Created once per instance and shared by both directions.
	 */
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();
	
	public AppCmd47(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, jsonStr);	
		this.appCmdJson47 = gson.fromJson(jsonStr, AppCmdJson47.class);
	}
	@Override
	public AppProtocal getAnswer() {
		return new AppCmd02();
	}
	@Override
	public byte[] composeOptContent() {
		String jsonStr = gson.toJson(this.appCmdJson47, AppCmdJson47.class);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}
}
