/*
 * Sends command 0x34 with no payload: composeOptContent contributes zero bytes to the frame built
 * by the inherited composeProto.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;

// 0x34
public class AppCmd34 extends AppProtocal {
    public final static byte CommandCode = 0x34; // 指令号

    private static String TAG = "AppCmd34";// log Tag

    public AppCmd34() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    @Override
    public void decomposeOptContent() {
    }

    /**
     * Returns a new empty array on each call, which gives a zero-length payload.
     */
    @Override
    public byte[] composeOptContent() {
        // 无附加内容
        return new byte[0];
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send() {

        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));

        App.netServices.sendMsgToServer(this.composeProto());
    }
}
