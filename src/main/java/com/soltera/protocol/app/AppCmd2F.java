/*
 * Carries command 0x2F as JSON in both directions. decomposeOptContent decodes the inherited
 * OptContent bytes into a new AppCmdJson2F that replaces the held one, and composeOptContent
 * encodes the held object back. getAnswer supplies an AppCmd02 as the reply object.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson2F;
import com.soltera.utils.ByteUtils;

// 0x2F
public class AppCmd2F extends AppProtocal {
    public final static byte CommandCode = 0x2F; // 指令号

    private static String TAG = "AppCmd2F";// log Tag
    private AppCmdJson2F appCmdJson2F = new AppCmdJson2F();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd2F() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public AppCmdJson2F getAppCmdJson2F() {
        return appCmdJson2F;
    }

    public void setAppCmdJson2F(AppCmdJson2F appCmdJson2F) {
        this.appCmdJson2F = appCmdJson2F;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, msg);
        // Malformed JSON makes Gson throw JsonSyntaxException before the assignment, so the
        // previous object stays in place.
        appCmdJson2F = gson.fromJson(msg, AppCmdJson2F.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        String msg = gson.toJson(appCmdJson2F, AppCmdJson2F.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        // A new instance on every call, so replies never share state.
        return new AppCmd02();
    }

    public void send() {
    }


}
