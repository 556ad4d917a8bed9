/*
 * Keeps command 0x17's JSON payload in an AppCmdJson17, reachable through the getter and setter.
 * send copies name, password, phone and email into it. composeOptContent turns it into bytes via
 * the instance Gson, which keeps only @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.protocol.json.AppCmdJson17;
import com.soltera.utils.ByteUtils;

public class AppCmd17 extends AppProtocal {

	public static final byte CommandCode = 0x17;
	private static String TAG = "AppCmd17";
	
	private AppCmdJson17 appCmdJson17 = new AppCmdJson17();
	
	public AppCmdJson17 getAppCmdJson17() {
		return appCmdJson17;
	}

	public void setAppCmdJson17(AppCmdJson17 appCmdJson17) {
		this.appCmdJson17 = appCmdJson17;
	}

	public AppCmd17() {	
		super();
		// Set after super() so that CmdCode[0] carries 0x17.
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
		String dStrStr = gson.toJson(appCmdJson17, AppCmdJson17.class);
		
		return ByteUtils.putString(dStrStr);
	}
	
	
	// 只填入数据，不向服务器发送
	public void send(String castAction, String username, String password
			, String phone ,String email){
		    appCmdJson17.setName(username);
		    appCmdJson17.setPass(password);
		    appCmdJson17.setPhone(phone);
		    appCmdJson17.setEmail(email);
	}
	
	
	/**
	 * Initialized with the object, so composeOptContent can use it right after construction.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
			setPrettyPrinting().create();
}
