/*
 * Handles command 0x0D, whose payload is JSON mapped onto an AppCmdJson0D. decomposeOptContent
 * turns the received OptContent bytes into text and parses it into that field. composeOptContent
 * writes the field back out as JSON bytes, and the getter and setter expose the same object.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson0D;
import com.soltera.utils.ByteUtils;

public class AppCmd0D extends AppProtocal {

	public static final byte CommandCode = 0x0D;
	private static String TAG = "AppCmd0D";
	
	private AppCmdJson0D appCmdJson0D = new AppCmdJson0D();
	
	public AppCmdJson0D getAppCmdJson0D() {
		return appCmdJson0D;
	}

	public void setAppCmdJson0D(AppCmdJson0D appCmdJson0D) {
		this.appCmdJson0D = appCmdJson0D;
	}

	public AppCmd0D() {	
		super();
		// super() runs first, so this write leaves 0x0D in the first byte of the inherited CmdCode
		// array.
		CmdCode[0] = CommandCode;
	}
	
	public void send() {
		
	}

	@Override
	public void decomposeOptContent() {
		// Devices values are read through Adapter4Devices, and fields without @Expose are skipped.
		Gson gson = new GsonBuilder().registerTypeAdapter(
				Devices.class, new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().
				setPrettyPrinting().create();
		
		String tOptStr = ByteUtils.getString(OptContent);
		Lol.i(TAG, "反序列化前：" + tOptStr);

		appCmdJson0D = gson.fromJson(tOptStr, AppCmdJson0D.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson0D, AppCmdJson0D.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}

}
