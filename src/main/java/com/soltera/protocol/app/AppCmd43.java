/*
 * Carries command 0x43, whose payload is a JSON array of DevExtraInfo. send replaces
 * wifiExtraInfoList with the caller's list and passes composeProto's bytes to
 * App.netServices.sendMsgToServer. decomposeOptContent replaces the same list with one parsed from
 * OptContent. Both directions share one Gson per instance that reads and writes only @Expose
 * fields, and getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd43 extends AppProtocal {
	public static final byte CommandCode= 0x43;
	private static String TAG = "AppCmd43";
	

	public ArrayList<DevExtraInfo> wifiExtraInfoList = new ArrayList<DevExtraInfo>();
	
	Gson gson = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create();

	public AppCmd43(){
		CmdCode[0] = CommandCode;
	}
	public ArrayList<DevExtraInfo> getWifiExtraInfoList() {
		return wifiExtraInfoList;
	}
	public void setWifiExtraInfoList(ArrayList<DevExtraInfo> wifiExtraInfoList) {
		this.wifiExtraInfoList = wifiExtraInfoList;
	}
	@Override
	public void decomposeOptContent() {
		// The TypeToken keeps the DevExtraInfo element type, so Gson builds those objects rather
		// than maps.
		Type type = new TypeToken<ArrayList<DevExtraInfo>>(){}.getType();
		String jsonStr = ByteUtils.getString(this.OptContent);
		Lol.i(TAG, jsonStr);	
		this.wifiExtraInfoList = gson.fromJson(jsonStr, type);
	}

	@Override
	public byte[] composeOptContent() {
		Type type = new TypeToken<ArrayList<DevExtraInfo>>(){}.getType();
		String jsonStr = gson.toJson(this.wifiExtraInfoList, type);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(ArrayList<DevExtraInfo> wifiExtraInfoList){
		// The list is stored by reference, so later changes the caller makes to it show up in this
		// command.
		this.wifiExtraInfoList = wifiExtraInfoList;
		App.netServices.sendMsgToServer(this.composeProto());
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}

}
