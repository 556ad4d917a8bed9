/*
 * Handles command 0x19 with a JSON payload held in an AppCmdJson19 that callers reach through the
 * getter and setter. Incoming OptContent is decoded to text, logged, and parsed with a Gson that
 * routes Devices through Adapter4Devices. Outgoing content is the field serialized by a plain Gson
 * limited to @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson19;
import com.soltera.utils.ByteUtils;

public class AppCmd19 extends AppProtocal {

	public static final byte CommandCode = 0x19;
	private static String TAG = "AppCmd19";
	
	private AppCmdJson19 appCmdJson19 = new AppCmdJson19();
	
	public AppCmdJson19 getAppCmdJson19() {
		return appCmdJson19;
	}

	public void setAppCmdJson19(AppCmdJson19 appCmdJson19) {
		this.appCmdJson19 = appCmdJson19;
	}

	public AppCmd19() {	
		super();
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

		// Malformed text makes Gson throw JsonSyntaxException before the field is reassigned, so
		// the previous payload stays.
		appCmdJson19 = gson.fromJson(tOptStr, AppCmdJson19.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson19, AppCmdJson19.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}

}
