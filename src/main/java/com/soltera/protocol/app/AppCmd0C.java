/*
 * Sends a device's MAC, password, name, place and a reqpass flag as one JSON body under command
 * code 0x0C. send fills these fields, logs the code and passes the composed frame to
 * App.netServices. Incoming content is ignored and getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson0C;
import com.soltera.utils.ByteUtils;

public class AppCmd0C extends AppProtocal {
    public final static byte CommandCode = 0x0C;
    private static String TAG = AppCmd0C.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson0C appCmdJson0C = new AppCmdJson0C();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd0C() {
        super();
        // CmdCode is static and shared; the frame is composed from this object's own code.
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
        String jsonStr = gson.toJson(appCmdJson0C, AppCmdJson0C.class);
        // The JSON goes to bytes without being logged, and it includes the device password.
        return ByteUtils.putString(jsonStr);
    }

    public void send(String mac, String pass, String devname, String devplace, boolean reqpass) {
        // The fields stay set on this object, so reusing it for another send overwrites each of
        // them.
        appCmdJson0C.setPass(pass);
        appCmdJson0C.setMac(mac);
        appCmdJson0C.setName(devname);
        appCmdJson0C.setPlace(devplace);
        appCmdJson0C.setReqpass(reqpass);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }
}
