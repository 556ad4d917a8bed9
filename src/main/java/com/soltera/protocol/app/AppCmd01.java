/*
 * Exchanges an AppCmdJson01 body as JSON under command code 0x01. decomposeOptContent turns the
 * received OptContent bytes into a string, logs it and parses it with Gson, and composeOptContent
 * serializes the held object back into bytes. getAnswer pairs this command with a fresh AppCmd02.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson01;
import com.soltera.utils.ByteUtils;

public class AppCmd01 extends AppProtocal {
    public final static byte CommandCode = 0x01;
    private static String TAG = AppCmd01.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson01 appCmdJson01 = new AppCmdJson01();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd01(){
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public AppCmdJson01 getAppCmdJson01() {
        return appCmdJson01;
    }

    public void setAppCmdJson01(AppCmdJson01 appCmdJson01) {
        this.appCmdJson01 = appCmdJson01;

    }

    @Override
    public void decomposeOptContent() {
        String jsonStr = ByteUtils.getString(OptContent);
        Lol.i(TAG, jsonStr);
        // Gson reads only fields marked @Expose, and the parsed result replaces the held object,
        // so anything set earlier through setAppCmdJson01 is lost.
        appCmdJson01 = gson.fromJson(jsonStr, AppCmdJson01.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return new AppCmd02();
    }

    @Override
    public byte[] composeOptContent() {
        // Output is pretty-printed, so the encoded bytes include line breaks and indentation.
        String jsonStr = gson.toJson(appCmdJson01, AppCmdJson01.class);
        Lol.i(TAG, jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send() {

    }

}
