/*
 * Translates command 0x33 payloads. decomposeOptContent parses the JSON string in OptContent into
 * a new AppCmdJson33 that replaces the held one, and composeOptContent writes the held object as
 * pretty JSON of its @Expose fields. getAnswer returns a new AppCmd02 as the reply object, and the
 * getter and setter give callers access to the held object between these steps.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson33;
import com.soltera.utils.ByteUtils;

// 0x33
public class AppCmd33 extends AppProtocal {
    public final static byte CommandCode = 0x33; // 指令号

    private static String TAG = "AppCmd33";// log Tag
    private AppCmdJson33 appCmdJson33 = new AppCmdJson33();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd33() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public AppCmdJson33 getAppCmdJson33() {
        return appCmdJson33;
    }

    public void setAppCmdJson33(AppCmdJson33 appCmdJson33) {
        this.appCmdJson33 = appCmdJson33;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, msg);
        // Gson fills only the @Expose fields from the text.
        appCmdJson33 = gson.fromJson(msg, AppCmdJson33.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        String msg = gson.toJson(appCmdJson33, AppCmdJson33.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return new AppCmd02();
    }

    public void send() {
    }


}
