/*
 * Sends one device id under command code 0x06. send stores the id in the JSON body, logs the code
 * and passes the composed frame to App.netServices. Incoming content is ignored and no answer is
 * paired.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson06;
import com.soltera.utils.ByteUtils;

public class AppCmd06 extends AppProtocal {
    public final static byte CommandCode = 0x06;
    private static String TAG = AppCmd06.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson06 appCmdJson06 = new AppCmdJson06();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();


    public AppCmd06() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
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
        // Serialized by the body's runtime class, writing only @Expose fields.
        String jsonStr = gson.toJson(appCmdJson06);
        Lol.i(TAG, jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send(String devid) {
        // The id stays in the body, so a later send on the same object overwrites it.
        appCmdJson06.setDevid(devid);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());

    }
}
