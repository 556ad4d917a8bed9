package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;

public class AppCmd00 extends AppProtocal {
    
    public final static byte CommandCode = 0x00;
    private static String TAG = AppCmd00.class.getSimpleName();

    public AppCmd00(){
        super();
        // CmdCode is a static array shared by all commands; composing a frame does not read it but
        // uses this object's own code, so a command constructed later does not change this frame.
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
        // No body: zero bytes, never null.
        return new byte[0];
    }

    public void send() {
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        // 通过NetServices服务类发送Json 消息给服务器
        App.netServices.sendMsgToServer(composeProto());
    }

}
