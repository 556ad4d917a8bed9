/*
 * Sends command 0x24 for one device id. send sets devid in the AppCmdJson24 payload, logs the code
 * and passes composeProto()'s bytes to App.netServices.sendMsgToServer. composeOptContent
 * serializes that payload to JSON bytes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson24;
import com.soltera.utils.ByteUtils;

public class AppCmd24 extends AppProtocal {

    /**
     *
     * @Title: AppCmd24.java
     * @Description: TODO(获取设备所有预约定时)
     *
     */

    public final static byte CommandCode = 0x24;

    private AppCmdJson24 appCmdJson24 = new AppCmdJson24();

    private static String TAG = "AppCmd24";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd24() {
        CmdCode[0] = 0x24;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson24, AppCmdJson24.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    /**
     * Each call overwrites devid, so only the latest id goes out; 0x24 logs as "24".
     */
    public void send(String devid) {
        appCmdJson24.setDevid(devid);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
