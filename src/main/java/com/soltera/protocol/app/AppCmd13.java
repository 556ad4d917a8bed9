/*
 * Handles command 0x13, converting between the JSON payload and an AppCmdJson13.
 * decomposeOptContent reads OptContent, logs the text and replaces the held payload with the
 * parsed one. composeOptContent serializes whatever the field holds at the time of the call.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson13;
import com.soltera.utils.ByteUtils;

public class AppCmd13 extends AppProtocal {

	public static final byte CommandCode = 0x13;
	private static String TAG = "AppCmd13";
	
	private AppCmdJson13 appCmdJson13 = new AppCmdJson13();
	
	public AppCmdJson13 getAppCmdJson13() {
		return appCmdJson13;
	}

	public void setAppCmdJson13(AppCmdJson13 appCmdJson13) {
		this.appCmdJson13 = appCmdJson13;
	}

	public AppCmd13() {	
		super();
		// Overrides the first CmdCode byte after the base constructor runs.
		CmdCode[0] = CommandCode;
	}
	
	public void send() {
	}

	@Override
	public void decomposeOptContent() {
		Gson gson = new GsonBuilder().registerTypeAdapter(
				Devices.class, new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().
				setPrettyPrinting().create();
		
		String tOptStr = ByteUtils.getString(OptContent);
		Lol.i(TAG, "反序列化前：" + tOptStr);

		// Empty text makes Gson return null, which leaves the field null for later getAppCmdJson13
		// or composeOptContent calls.
		appCmdJson13 = gson.fromJson(tOptStr, AppCmdJson13.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson13, AppCmdJson13.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}

}
