/*
 * Sends command 0x32 carrying an id, an image number, a name and an order in an AppCmdJson32. send
 * writes all four into the held object, logs the code and passes the inherited composeProto frame
 * to App.netServices. composeOptContent supplies the payload as pretty-printed JSON of the @Expose
 * fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson32;
import com.soltera.utils.ByteUtils;

// 0x32
public class AppCmd32 extends AppProtocal {
    public final static byte CommandCode = 0x32; // 指令号

    private static String TAG = "AppCmd32";// log Tag
    private AppCmdJson32 appCmdJson32 = new AppCmdJson32();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd32() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        String msg = gson.toJson(appCmdJson32, AppCmdJson32.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }


    /**
     * Each call overwrites all four fields on the one held object, so nothing from an earlier call
     * carries over.
     */
    public void send(String id, int imageno, String name, int order) {
        // 处理设置指令参数
        appCmdJson32.setId(id);
        appCmdJson32.setImageno(imageno);
        appCmdJson32.setName(name);
        appCmdJson32.setOrder(order);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(this.composeProto());
    }
}
