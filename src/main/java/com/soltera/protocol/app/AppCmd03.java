/*
 * Exchanges an AppCmdJson03 body as JSON under command code 0x03. decomposeOptContent decodes
 * OptContent to a string, logs it and parses it with Gson into the held object. composeOptContent
 * serializes that object, logs it and returns its bytes, and no answer command is paired.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson03;
import com.soltera.utils.ByteUtils;

public class AppCmd03 extends AppProtocal {
    public final static byte CommandCode = 0x03;
    private static String TAG = AppCmd03.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson03 appCmdJson03 = new AppCmdJson03();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd03(){
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public AppCmdJson03 getAppCmdJson03() {
        return appCmdJson03;
    }

    public void setAppCmdJson03(AppCmdJson03 appCmdJson03) {
        this.appCmdJson03 = appCmdJson03;

    }

    @Override
    public void decomposeOptContent() {
        String jsonStr = ByteUtils.getString(OptContent);
        Lol.i(TAG, jsonStr);
        // The parsed object replaces the held one, so a value set through setAppCmdJson03 is lost
        // once a frame is decoded.
        appCmdJson03 = gson.fromJson(jsonStr, AppCmdJson03.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        // Only @Expose fields are written, pretty-printed.
        String jsonStr = gson.toJson(appCmdJson03, AppCmdJson03.class);
        Lol.i(TAG, jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send() {

    }

}
