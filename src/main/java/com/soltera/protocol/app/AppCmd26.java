/*
 * Sends command 0x26 with a device id and an order number. send sets both in the AppCmdJson26
 * payload, logs the code and passes composeProto()'s bytes to App.netServices.sendMsgToServer.
 * composeOptContent serializes the payload to JSON bytes with the instance's Gson, which writes
 * only @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson26;
import com.soltera.utils.ByteUtils;

public class AppCmd26 extends AppProtocal {

    /**
     *
     * @Title: AppCmd26.java
     * @Description: TODO(取消设备定时)
     *
     */

    public final static byte CommandCode = 0x26;

    private AppCmdJson26 appCmdJson26 = new AppCmdJson26();

    private static String TAG = "AppCmd26";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd26() {
        CmdCode[0] = 0x26;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson26, AppCmdJson26.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    /**
     * Both fields are set on the same payload before composing, so values from an earlier call on
     * this object are overwritten rather than kept.
     */
    public void send(String devid, int order) {
        appCmdJson26.setDevId(devid);
        appCmdJson26.setOrder(order);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
