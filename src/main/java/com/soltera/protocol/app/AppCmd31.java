/*
 * Maps command 0x31 between payload bytes and AppCmdJson31. decomposeOptContent reads OptContent
 * as a string, logs it and replaces the held object with Gson's result, while composeOptContent
 * serializes the held object back to pretty JSON of its @Expose fields. getAnswer hands back a new
 * AppCmd02 as the reply.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson31;
import com.soltera.utils.ByteUtils;

// 0x31
public class AppCmd31 extends AppProtocal {
    public final static byte CommandCode = 0x31; // 指令号

    private static String TAG = "AppCmd31";// log Tag
    private AppCmdJson31 appCmdJson31 = new AppCmdJson31();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd31() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public AppCmdJson31 getAppCmdJson31() {
        return appCmdJson31;
    }

    public void setAppCmdJson31(AppCmdJson31 appCmdJson31) {
        this.appCmdJson31 = appCmdJson31;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, msg);
        // Gson ignores unknown JSON keys, and fields without @Expose keep their default values in
        // the new object; bad JSON throws before the assignment.
        appCmdJson31 = gson.fromJson(msg, AppCmdJson31.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        String msg = gson.toJson(appCmdJson31, AppCmdJson31.class);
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
