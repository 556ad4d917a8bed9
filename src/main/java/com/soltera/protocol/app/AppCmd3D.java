/*
 * Carries command 0x3D, whose payload is a JSON array of ItemSceneDevices. decomposeOptContent
 * reads OptContent as text and replaces sceneDevList with the parsed list, using Adapter4Devices
 * for nested Devices values. composeOptContent writes sceneDevList back out with a Gson that lacks
 * that adapter. The list is reached through the getter and setter, and getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd3D extends AppProtocal {
	public static final byte CommandCode= 0x3D;
	private static String TAG = "AppCmd3D";
	private ArrayList<ItemSceneDevices> sceneDevList = new ArrayList<ItemSceneDevices>();
	public ArrayList<ItemSceneDevices> getSceneDevList() {
		return sceneDevList;
	}
	public void setSceneDevList(ArrayList<ItemSceneDevices> sceneDevList) {
		this.sceneDevList = sceneDevList;
	}

	public AppCmd3D(){
		CmdCode[0] = CommandCode;
	}
	
	@Override
	public void decomposeOptContent() {
		Gson gson = new GsonBuilder()
		.registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())		
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		// The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
		// ItemSceneDevices objects instead of generic maps.
		Type type = new TypeToken<ArrayList<ItemSceneDevices>>(){}.getType();
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, "反序列化前："+jsonStr);
		// Replaces the whole list, so references taken earlier from getSceneDevList keep the old
		// one.
		this.sceneDevList = gson.fromJson(jsonStr, type);
	}
	@Override
	public byte[] composeOptContent() {
		Gson gson = new GsonBuilder()
		.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting().create();
		Type type = new TypeToken<ArrayList<ItemSceneDevices>>(){}.getType();
		String jsonStr = gson.toJson(this.sceneDevList, type);
		Lol.i(TAG, "序列化前："+jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
