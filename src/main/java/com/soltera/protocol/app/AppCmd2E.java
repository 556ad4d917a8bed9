/*
 * Builds and sends command 0x2E, whose payload is an AppCmdJson2E carrying an order, an image
 * number and a name. composeOptContent writes that object as pretty-printed JSON limited to
 * @Expose fields and turns it into bytes through ByteUtils.putString. send logs the code in hex
 * and passes the frame from the inherited composeProto to App.netServices. The values can come
 * from the constructor, the setter or send(int, int, String), and whichever was written last is
 * what composeOptContent serializes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson2E;
import com.soltera.utils.ByteUtils;

// 0x2E
public class AppCmd2E extends AppProtocal {
    public final static byte CommandCode = 0x2E; // 指令号

    private static String TAG = "AppCmd2E";// log Tag
    private AppCmdJson2E appCmdJson2E = new AppCmdJson2E();

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd2E() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    // App发送 需要使用的参数
    public AppCmd2E(int order, int imageno, String name) {
        // 设置指令号
        CmdCode[0] = CommandCode;
        // Filling the payload here lets the no-argument send() go out without further setup.
        appCmdJson2E.setOrder(order);
        appCmdJson2E.setImageno(imageno);
        appCmdJson2E.setName(name);
    }

    public AppCmdJson2E getAppCmdJson2E() {
        return appCmdJson2E;
    }

    public void setAppCmdJson2E(AppCmdJson2E appCmdJson2E) {
        this.appCmdJson2E = appCmdJson2E;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        String msg = gson.toJson(appCmdJson2E, AppCmdJson2E.class);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    // 向服务器发送
    public void send(int order, int imageno, String name) {
        // 处理设置指令参数
        appCmdJson2E.setOrder(order);
        appCmdJson2E.setImageno(imageno);
        appCmdJson2E.setName(name);

        // The byte widens to int before formatting, so 0x2E logs as "2e".
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));

        App.netServices.sendMsgToServer(this.composeProto());
    }

    // 以当前参数向服务器发送
    public void send() {

        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(this.composeProto());
    }


}
