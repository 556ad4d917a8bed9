/*
 * Sends command 0x22 carrying a schedule id. send sets schedid in the AppCmdJson22 payload, logs
 * the code and hands composeProto()'s bytes to App.netServices.sendMsgToServer. composeOptContent
 * turns that payload into JSON bytes.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson22;
import com.soltera.utils.ByteUtils;

public class AppCmd22 extends AppProtocal {

    /**
     *
     * @Title: AppCmd22.java
     * @Description: TODO(删除设备任务)
     *
     */

    public final static byte CommandCode = 0x22;

    private AppCmdJson22 appCmdJson22 = new AppCmdJson22();

    private static String TAG = "AppCmd22";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd22() {
        CmdCode[0] = 0x22;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson22, AppCmdJson22.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    /**
     * Each call overwrites schedid, so a reused object sends only the latest id.
     */
    public void send(String schedid) {
        appCmdJson22.setSchedid(schedid);
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
