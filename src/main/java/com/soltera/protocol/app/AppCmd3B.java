/*
 * Carries command 0x3B, whose payload is one AppCmdJson3B object encoded as JSON text.
 * decomposeOptContent turns the received OptContent bytes into a string and parses it into
 * appCmdJson3B. composeOptContent does the reverse, using a Gson that has no Devices adapter
 * registered. Callers read or replace the parsed object through the getter and setter, and
 * getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson3B;
import com.soltera.utils.ByteUtils;

public class AppCmd3B extends AppProtocal {
	public static final byte CommandCode= 0x3B;
	private static String TAG = "AppCmd3B";

	protected AppCmdJson3B appCmdJson3B = new AppCmdJson3B();
	public AppCmdJson3B getAppCmdJson3B() {
		return appCmdJson3B;
	}
	public void setAppCmdJson3B(AppCmdJson3B appCmdJson3B) {
		this.appCmdJson3B = appCmdJson3B;
	}
	//应答：无
	public AppCmd3B(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		// Only fields marked @Expose are read, and any Devices value anywhere in the parsed tree
		// is built through Adapter4Devices.
		Gson gson = new GsonBuilder()
		.registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, "反序列化前："+jsonStr);
		appCmdJson3B = gson.fromJson(jsonStr, AppCmdJson3B.class);
	}
	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder()
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		String jsonStr = gson.toJson(this.appCmdJson3B, AppCmdJson3B.class);
		Lol.i(TAG, "序列化前："+jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
