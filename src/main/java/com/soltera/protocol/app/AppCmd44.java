/*
 * Carries command 0x44, a JSON array of SceneMode objects held in sceneList. send stores the given
 * list and passes composeProto's bytes to App.netServices.sendMsgToServer. decomposeOptContent
 * parses OptContent into a new list that replaces the old one. AppCmd5C reuses all of this under
 * command 0x5C.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.SceneMode;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd44 extends AppProtocal {
	public static final byte CommandCode= 0x44;
	private static String TAG = "AppCmd44";

	public ArrayList<SceneMode> sceneList = new ArrayList<SceneMode>();
	
	Gson gson = new GsonBuilder()
	.excludeFieldsWithoutExposeAnnotation()
			.setPrettyPrinting().create();
	
	public AppCmd44(){
		CmdCode[0] = CommandCode;
	}
	public ArrayList<SceneMode> getSceneList() {
		return sceneList;
	}
	public void setSceneList(ArrayList<SceneMode> sceneList) {
		this.sceneList = sceneList;
	}
	@Override
	public void decomposeOptContent() {
		Type type = new TypeToken<ArrayList<SceneMode>>(){}.getType();
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, jsonStr);	
		this.sceneList = gson.fromJson(jsonStr, type);
	}

	@Override
	public byte[] composeOptContent() {
		Type type = new TypeToken<ArrayList<SceneMode>>(){}.getType();
		String jsonStr = gson.toJson(this.sceneList, type);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(ArrayList<SceneMode> favorList){
		// Keeps the caller's list itself, not a copy.
		this.sceneList = favorList;
	Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));

		App.netServices.sendMsgToServer(this.composeProto());
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
