/*
 * Sends command 0x14, which updates either the password or the email and phone of the user
 * returned by MyPreference.getDefUser(). send fills an AppCmdJson14 from its arguments plus that
 * user's saved fields, then passes composeProto()'s result to App.netServices. composeOptContent
 * serializes the payload with the instance Gson.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.protocol.json.AppCmdJson14;
import com.soltera.utils.ByteUtils;

/**
 * 功能： 修改密码或邮箱号或手机号(客户端)
 * @category protocol
 *
 */


public class AppCmd14 extends AppProtocal {

	public static final byte CommandCode = 0x14;
	private static String TAG = "AppCmd14";
	
	private AppCmdJson14 appCmdJson14 = new AppCmdJson14();
	
	public AppCmdJson14 getAppCmdJson14() {
		return appCmdJson14;
	}

	public void setAppCmdJson14(AppCmdJson14 appCmdJson14) {
		this.appCmdJson14 = appCmdJson14;
	}

	public AppCmd14() {	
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
		String dStrStr = gson.toJson(appCmdJson14, AppCmdJson14.class);
		
		return ByteUtils.putString(dStrStr);
	}
	
	public void send(boolean isChangePass, String s1, String s2){
		appCmdJson14.setChangepass(isChangePass);
		ItemUserDropDown udd = MyPreference.getDefUser();
		// With no default user nothing is sent, though the changepass flag set above stays on the
		// payload.
		if (udd==null){
			return;
		}
		
		// For example, send(true, oldPw, newPw) puts oldPw in oldpass and newPw in info.pass.
		// send(false, mail, phone) keeps the saved password and replaces email and phone.
		if(isChangePass){
			appCmdJson14.setOldpass(s1);
			
			appCmdJson14.getInfo().setPass(s2);
			appCmdJson14.getInfo().setUserid(udd.getUserid());
			appCmdJson14.getInfo().setEmail(udd.getEmail());
			appCmdJson14.getInfo().setPhone(udd.getPhone());
			appCmdJson14.getInfo().setOffset(udd.getOffset());
		}else{
			appCmdJson14.getInfo().setPass(udd.getPass());
			appCmdJson14.getInfo().setUserid(udd.getUserid());
			appCmdJson14.getInfo().setEmail(s1);
			appCmdJson14.getInfo().setPhone(s2);
			appCmdJson14.getInfo().setOffset(udd.getOffset());
		}
		
		Lol.i(TAG, "向服务器发送的指令号："+Integer.toHexString(CommandCode));
		App.netServices.sendMsgToServer(composeProto());
		
	}
	
	/**
	 * Initialized at construction, before send can reach composeOptContent.
	 */
	Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().
			setPrettyPrinting().create();
}
