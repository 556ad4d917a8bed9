/*
 * Sends command 0x0E with a JSON payload of pass, pid, sn, name and place. send copies its five
 * arguments into an AppCmdJson0E, logs the command code in hex, and hands composeProto()'s result
 * to App.netServices. composeOptContent serializes the payload with the instance Gson.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson0E;
import com.soltera.utils.ByteUtils;

public class AppCmd0E extends AppProtocal {

	public static final byte CommandCode = 0x0E;
	private static String TAG = "AppCmd0E";
	
	private AppCmdJson0E appCmdJson0E = new AppCmdJson0E();
	
	
	public AppCmd0E() {	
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
		String dStrStr = gson.toJson(appCmdJson0E, AppCmdJson0E.class);
		
		return ByteUtils.putString(dStrStr);
	}
	
	
	public void send(String pass, String pid, String sn, String name, String place){
		appCmdJson0E.setPass(pass);
		appCmdJson0E.setPid(pid);
		appCmdJson0E.setSn(sn);
		appCmdJson0E.setName(name);
		appCmdJson0E.setPlace(place);
		
		Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(composeProto());

	}
	
	
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
			setPrettyPrinting().create();
}
