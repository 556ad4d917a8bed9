/*
 * Parses and builds command 0x15's JSON payload as an AppCmdJson15, using one instance Gson for
 * both directions. decomposeOptContent decodes OptContent to text, logs it and replaces the
 * payload with the parsed object. composeOptContent logs the serialized payload and returns it as
 * bytes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson15;
import com.soltera.utils.ByteUtils;

public class AppCmd15 extends AppProtocal {

	public static final byte CommandCode = 0x15;
	private static String TAG = "AppCmd15";
	
	private AppCmdJson15 appCmdJson15 = new AppCmdJson15();
	
	public AppCmdJson15 getAppCmdJson15() {
		return appCmdJson15;
	}

	public void setAppCmdJson15(AppCmdJson15 appCmdJson15) {
		this.appCmdJson15 = appCmdJson15;
	}

	public AppCmd15() {	
		super();
		CmdCode[0] = CommandCode;
	}
	
	
	@Override
	public void decomposeOptContent() {
		String tStr = ByteUtils.getString(OptContent);
		Lol.i(TAG, tStr);
		// No Devices adapter is registered on this Gson, so any Devices fields parse with default
		// reflection.
		appCmdJson15 = gson.fromJson(tStr, AppCmdJson15.class);
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {		
		String dStrStr = gson.toJson(appCmdJson15, AppCmdJson15.class);
		Lol.i(TAG,  dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}
	
	
	public void send(){
		
	}
	
	
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
			setPrettyPrinting().create();
}
