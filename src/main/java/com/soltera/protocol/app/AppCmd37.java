/*
 * Converts command 0x37 payloads between JSON and an AppCmdJson37. decomposeOptContent builds a
 * Gson with Adapter4Devices registered for Devices, decodes the OptContent string with it and
 * replaces the held object. composeOptContent builds a separate Gson without that adapter and
 * writes the held object as pretty JSON of its @Expose fields. Each of these calls creates a new
 * Gson instead of keeping one in a field.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson37;
import com.soltera.utils.ByteUtils;

// 0x37
public class AppCmd37 extends AppProtocal {
    public final static byte CommandCode = 0x37; // 指令号

    private static String TAG = "AppCmd37";// log Tag
    protected AppCmdJson37 appCmdJson37 = new AppCmdJson37();

    public AppCmd37() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public AppCmdJson37 getAppCmdJson37() {
        return appCmdJson37;
    }

    public void setAppCmdJson37(AppCmdJson37 appCmdJson37) {
        this.appCmdJson37 = appCmdJson37;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + msg);

        // A parse failure throws before the assignment, so the previous object stays.
        appCmdJson37 = gson.fromJson(msg, AppCmdJson37.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting().create();

        String msg = gson.toJson(appCmdJson37, AppCmdJson37.class);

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
