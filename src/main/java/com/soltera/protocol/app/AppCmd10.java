/*
 * Builds and sends command 0x10, whose JSON payload carries a single device id. send stores the
 * id, logs the command code in hex and passes composeProto()'s result to App.netServices.
 * composeOptContent serializes the payload with the instance Gson.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson10;
import com.soltera.utils.ByteUtils;

public class AppCmd10 extends AppProtocal {

	public static final byte CommandCode = 0x10;
	private static String TAG = "AppCmd10";
	
	private AppCmdJson10 appCmdJson10 = new AppCmdJson10();
	
	
	public AppCmd10() {	
		super();
		CmdCode[0] = CommandCode;
	}
	
	
	@Override
	public void decomposeOptContent() {
		
	}

	@Override
	public AppProtocal getAnswer() {
		return null;
	}

	@Override
	public byte[] composeOptContent() {		
		String dStrStr = gson.toJson(appCmdJson10, AppCmdJson10.class);
		Lol.i(TAG,  dStrStr);
		
		return ByteUtils.putString(dStrStr);
	}
	
	
	public void send(String devid){
		  appCmdJson10.setDevid(devid);
		  Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		  App.netServices.sendMsgToServer(composeProto());
	}
	
	
	/**
	 * This is an instance field initialized during construction, so it is ready before any method
	 * runs despite sitting last in the class.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
			setPrettyPrinting().create();
}
