/*
 * Handles command 0x38, whose payload names a scene and a device. send stores both ids in the held
 * AppCmdJson38 and passes the inherited composeProto frame to App.netServices. decomposeOptContent
 * replaces the held object with one parsed from OptContent, and composeOptContent writes it as
 * pretty JSON of its @Expose fields. getAnswer returns a new AppCmd02 as the reply object.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson38;
import com.soltera.utils.ByteUtils;

// 0x38
public class AppCmd38 extends AppProtocal {
    public final static byte CommandCode = 0x38; // 指令号

    private static String TAG = "AppCmd38";// log Tag
    private AppCmdJson38 appCmdJson38 = new AppCmdJson38();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd38() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, msg);
        // Parsing replaces the object that send fills. A later send therefore writes its ids into
        // the decoded object.
        appCmdJson38 = gson.fromJson(msg, AppCmdJson38.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        String msg = gson.toJson(appCmdJson38, AppCmdJson38.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return new AppCmd02();
    }

    // 向服务器发送
    public void send(String sceneid, String devid) {
        // 处理设置指令参数
        appCmdJson38.setSceneid(sceneid);
        appCmdJson38.setDevid(devid);

        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(this.composeProto());
    }
}
