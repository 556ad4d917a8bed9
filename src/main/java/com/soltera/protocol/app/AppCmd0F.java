/*
 * Handles command 0x0F with a JSON payload kept in an AppCmdJson0F. Parsing goes from OptContent
 * bytes to text to a fresh AppCmdJson0F that replaces the field. Composing goes the other way,
 * from the field to pretty-printed JSON bytes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson0F;
import com.soltera.utils.ByteUtils;

public class AppCmd0F extends AppProtocal {

	public static final byte CommandCode = 0x0F;
	private static String TAG = "AppCmd0F";
	
	private AppCmdJson0F appCmdJson0F = new AppCmdJson0F();
	
	public AppCmdJson0F getAppCmdJson0F() {
		return appCmdJson0F;
	}

	public void setAppCmdJson0F(AppCmdJson0F appCmdJson0F) {
		this.appCmdJson0F = appCmdJson0F;
	}

	public AppCmd0F() {	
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

		// Assigns a new object, so references taken earlier through getAppCmdJson0F still point at
		// the old payload.
		appCmdJson0F = gson.fromJson(tOptStr, AppCmdJson0F.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		// No Devices adapter is registered here, so Devices fields are written by Gson's
		// reflective defaults.
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson0F, AppCmdJson0F.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}

}
