/*
 * Carries command 0xFC, a JSON array of Devices kept in devList. decomposeOptContent reads
 * OptContent as text and replaces devList with the parsed list, building each element through
 * Adapter4Devices. composeOptContent writes devList out with a Gson that has no adapter
 * registered, so elements follow Gson's default @Expose field rules. getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmdFC extends AppProtocal {
	/**
	 * 0xFC is 252, beyond the byte range, so the cast is required and the stored value is -4.
	 */
	public static final byte CommandCode= (byte) 0xFC;
	private static String TAG = "AppCmdFC";

	private ArrayList<Devices> devList = new ArrayList<Devices>();
	public ArrayList<Devices> getDevList() {
		return devList;
	}
	public void setDevList(ArrayList<Devices> devList) {
		this.devList = devList;
	}
	public AppCmdFC(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		Gson gson = new GsonBuilder()
		.registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())		
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		// Captures ArrayList<Devices> so each array element reaches the registered Devices
		// adapter.
		Type deviceItemListType = new TypeToken<ArrayList<Devices>>(){}.getType();
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, "反序列化前："+jsonStr);
		this.devList = gson.fromJson(jsonStr, deviceItemListType);
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}
	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder()
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		Type deviceItemListType = new TypeToken<ArrayList<Devices>>(){}.getType();
		String jsonStr = gson.toJson(this.devList, deviceItemListType);
		Lol.i(TAG, "序列化前："+jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}
}
