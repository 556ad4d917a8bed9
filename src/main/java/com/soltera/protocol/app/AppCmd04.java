/*
 * Sends a JSON body holding an MD5 string under command code 0x04. By default the string is the
 * one AppCmd05 stored from the last device list it decoded. send logs the code and passes the
 * composed frame to App.netServices.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson04;
import com.soltera.utils.ByteUtils;

public class AppCmd04 extends AppProtocal {
    public final static byte CommandCode = 0x04;
    private static String TAG = AppCmd04.class.getSimpleName();

    // ================= JSON对象声明================================
    private AppCmdJson04 appCmdJson04 = new AppCmdJson04("");
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd04() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
        // The static value is read at construction time, so a device list decoded after this
        // object is built does not change what it sends.
        if (AppCmd05.md5 != null) {//使用上次收到的设备列表的MD5值
            appCmdJson04 = new AppCmdJson04(AppCmd05.md5);
        } else {//没有MD5值时提交空值
            appCmdJson04 = new AppCmdJson04("");
        }
    }


    /**
     * Lets the caller supply the MD5 directly instead of AppCmd05's stored value.
     */
    public AppCmd04(String md5) {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
        appCmdJson04 = new AppCmdJson04(md5);
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        String jsonStr = gson.toJson(appCmdJson04);
        Lol.i(TAG, jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send() {
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        // 通过NetServices服务类发送Json 消息给服务器
        App.netServices.sendMsgToServer(composeProto());
    }

}
