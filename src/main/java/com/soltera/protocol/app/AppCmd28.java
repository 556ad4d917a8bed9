/*
 * Sends command 0x28 for one device id. send sets the id in the AppCmdJson28 payload, logs the
 * code and passes composeProto()'s bytes to App.netServices.sendMsgToServer. composeOptContent
 * turns that payload into JSON bytes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson28;
import com.soltera.utils.ByteUtils;

public class AppCmd28 extends AppProtocal {

    /**
     *
     * @Title: AppCmd28.java
     * @Description: TODO(APP查询设备的在线状态)
     *
     */

    public final static byte CommandCode = 0x28;

    private AppCmdJson28 appCmdJson28 = new AppCmdJson28();

    private static String TAG = "AppCmd28";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd28() {
        CmdCode[0] = 0x28;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson28, AppCmdJson28.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    /**
     * Each call overwrites the stored id; 0x28 logs as "28".
     */
    public void send(String devid) {
        appCmdJson28.setDevId(devid);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
