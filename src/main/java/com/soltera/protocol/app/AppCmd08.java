/*
 * Sends one device under command code 0x08. send stores it, blanks its name and place, logs the
 * code and passes the composed frame to App.netServices. Incoming content is parsed into dev with
 * the Adapter4Devices adapter, and outgoing content is written with a plain Gson limited to
 * @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

public class AppCmd08 extends AppProtocal {

    public final static byte CommandCode = 0x08;

    private static String TAG = AppCmd08.class.getSimpleName();

    protected Devices dev;

    public AppCmd08() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public Devices getDev() {
        return dev;
    }

    public void setDev(Devices dev) {
        this.dev = dev;
    }

    @Override
    public void decomposeOptContent() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class,
                new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        String jsonStr = ByteUtils.getString(OptContent);
        dev = gson.fromJson(jsonStr, Devices.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        String jsonStr = gson.toJson(dev);
        Lol.i(TAG,"序列化前："+jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send(Devices dev) {
        setDev(dev);
        // setDev keeps the same reference, so this edits the caller's object: the caller sees an
        // empty name and place afterwards. A null dev throws NullPointerException here.
        dev.setName("");
        dev.setPlace("");
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
