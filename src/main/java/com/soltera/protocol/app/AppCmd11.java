/*
 * Handles command 0x11 by mapping its JSON payload to and from an AppCmdJson11. Received
 * OptContent bytes are decoded to text, logged, and parsed into a new payload object. Outgoing
 * bytes are the payload serialized as pretty-printed JSON.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson11;
import com.soltera.utils.ByteUtils;

public class AppCmd11 extends AppProtocal {

	public static final byte CommandCode = 0x11;
	private static String TAG = "AppCmd11";
	
	private AppCmdJson11 appCmdJson11 = new AppCmdJson11();
	
	public AppCmdJson11 getAppCmdJson11() {
		return appCmdJson11;
	}

	public void setAppCmdJson11(AppCmdJson11 appCmdJson11) {
		this.appCmdJson11 = appCmdJson11;
	}

	public AppCmd11() {	
		super();
		// Set after super() so that the subclass code, 0x11, is what CmdCode[0] holds.
		CmdCode[0] = CommandCode;
	}
	
	public void send() {
		
	}

	@Override
	public void decomposeOptContent() {
		// The parse-side Gson adds Adapter4Devices for Devices values, which the compose-side Gson
		// leaves out; both ignore fields lacking @Expose.
		Gson gson = new GsonBuilder().registerTypeAdapter(
				Devices.class, new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().
				setPrettyPrinting().create();
		
		String tOptStr = ByteUtils.getString(OptContent);
		Lol.i(TAG, "反序列化前：" + tOptStr);

		appCmdJson11 = gson.fromJson(tOptStr, AppCmdJson11.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson11, AppCmdJson11.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}

}
