/*
 * Sends command 0x18, pairing a ScheduleTask with a Devices control entry. send stores both in an
 * AppCmdJson18 and passes composeProto()'s result to App.netServices. decomposeOptContent parses
 * received OptContent back into that field, with Adapter4Devices handling Devices values.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.protocol.json.AppCmdJson18;
import com.soltera.utils.ByteUtils;

/**
 * 功能：定时任务
 * @category protocol
 *
 */


public class AppCmd18 extends AppProtocal {

	public static final byte CommandCode = 0x18;
	private static String TAG = "AppCmd18";
	
	private AppCmdJson18 appCmdJson18 = new AppCmdJson18();
	
	public AppCmd18() {	
		super();
		CmdCode[0] = CommandCode;
	}

	@Override
	public void decomposeOptContent() {
		Gson gson = new GsonBuilder().registerTypeAdapter(
				Devices.class, new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().
				setPrettyPrinting().create();
		
		String tOptStr = ByteUtils.getString(OptContent);
		Lol.i(TAG, "反序列化前：" + tOptStr);

		appCmdJson18 = gson.fromJson(tOptStr, AppCmdJson18.class);
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {
		// Serializes without Adapter4Devices, so the ctrlinfo Devices is written by Gson's default
		// reflection over its @Expose fields, while parsing uses the adapter.
		Gson gson = new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

		String dStrStr = gson.toJson(appCmdJson18, AppCmdJson18.class);
		Lol.i(TAG, "序列化前：" + dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}
	
	
	public void send(ScheduleTask task, Devices devInfo){
		// Both parts go into the same held payload, so a later send overwrites the previous task
		// and device.
		appCmdJson18.setSchedinfo(task);
		appCmdJson18.setCtrlinfo(devInfo);
		Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(composeProto());
		
	}

}
