/*
 * Decodes and encodes command 0x39 payloads as an AppCmdJson39. Reading OptContent goes through a
 * Gson that has Adapter4Devices registered, so any Devices values inside are built by that
 * adapter. Writing uses a plain Gson limited to @Expose fields, with pretty printing.
 * decomposeOptContent replaces the held object, which the getter and setter share with callers.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson39;
import com.soltera.utils.ByteUtils;

// 0x39
public class AppCmd39 extends AppProtocal {
    public final static byte CommandCode = 0x39; // 指令号

    private static String TAG = "AppCmd39";// log Tag
    protected AppCmdJson39 appCmdJson39 = new AppCmdJson39();

    public AppCmd39() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public AppCmdJson39 getAppCmdJson39() {
        return appCmdJson39;
    }

    public void setAppCmdJson39(AppCmdJson39 appCmdJson39) {
        this.appCmdJson39 = appCmdJson39;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + msg);

        // Malformed text throws JsonSyntaxException, and the held object is left as it was.
        appCmdJson39 = gson.fromJson(msg, AppCmdJson39.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting().create();

        String msg = gson.toJson(appCmdJson39, AppCmdJson39.class);

        // The log runs after serializing, so it shows the exact text handed to
        // ByteUtils.putString.
        Lol.i(TAG, "序列化前：" + msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send() {
    }

}
