/*
 * Sends command 0x2C with no content. composeOptContent returns an empty byte array, and send logs
 * the code and passes composeProto()'s bytes to App.netServices.sendMsgToServer.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;

public class AppCmd2C extends AppProtocal {

    /**
     *
     * @Title: AppCmd2C.java
     * @Description: TODO(APP获取WiFi智能开关对应的路由器SSID）
     *
     */

    public final static byte CommandCode = 0x2C;

    private static String TAG = "AppCmd2C";

    public AppCmd2C() {
        CmdCode[0] = 0x2C;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        return new byte[0];
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send() {
        // 0x2C widens to 44 and logs as lowercase "2c".
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
