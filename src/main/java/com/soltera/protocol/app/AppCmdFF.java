/*
 * Carries command 0xFF as one AppCmdJsonFF encoded in JSON. decomposeOptContent parses OptContent
 * into appCmdJsonFF, and composeOptContent serializes it back, both through a Gson limited to
 * @Expose fields. Unlike the other commands' Gson instances, this one has no pretty printing, so
 * its output is compact.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJsonFF;
import com.soltera.utils.ByteUtils;

public class AppCmdFF extends AppProtocal {
	public static final byte CommandCode= (byte) 0xFF;
	private static String TAG = "AppCmdFF";
	private AppCmdJsonFF appCmdJsonFF = new AppCmdJsonFF();
	public AppCmdJsonFF getAppCmdJsonFF() {
		return appCmdJsonFF;
	}
	public void setAppCmdJsonFF(AppCmdJsonFF appCmdJsonFF) {
		this.appCmdJsonFF = appCmdJsonFF;
	}
	GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
	Gson gson = builder.create();
	public AppCmdFF(){
		CmdCode[0] = CommandCode;
	}
	@Override
	public void decomposeOptContent() {
		String jsonStr = ByteUtils.getString(this.OptContent);
    	this.appCmdJsonFF = gson.fromJson(jsonStr, AppCmdJsonFF.class);
		
	}
	@Override
	public AppProtocal getAnswer() {
		return null;
	}
	@Override
	public byte[] composeOptContent() {
        // Without a type argument, Gson uses the object's runtime class.
        String jsonStr = gson.toJson(this.appCmdJsonFF);
		Lol.i(TAG, jsonStr);		
		return ByteUtils.putString(jsonStr);
	}
	public void send(){}
}
