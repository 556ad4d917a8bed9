/*
 * Sends command 0x30 with a scene id. send stores the id in the held AppCmdJson30,
 * composeOptContent writes that object as pretty-printed JSON of its @Expose fields, and the frame
 * from the inherited composeProto goes to App.netServices. decomposeOptContent leaves the held
 * object untouched.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson30;
import com.soltera.utils.ByteUtils;

// 0x30
public class AppCmd30 extends AppProtocal {
    public final static byte CommandCode = 0x30; // 指令号

    private static String TAG = "AppCmd30";// log Tag
    private AppCmdJson30 appCmdJson30 = new AppCmdJson30();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd30() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        String msg = gson.toJson(appCmdJson30, AppCmdJson30.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    // 向服务器发送
    public void send(String sceneid) {
        // 处理设置指令参数
        appCmdJson30.setSceneid(sceneid);

        // toHexString adds no prefix or leading zeros, so 0x30 logs as "30".
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(this.composeProto());
    }

}
