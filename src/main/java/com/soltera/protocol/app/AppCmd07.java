/*
 * Carries one Devices object as JSON under command code 0x07. decomposeOptContent logs the
 * received text and parses it into dev, and composeOptContent writes dev back. send stores the
 * given device.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

 public class AppCmd07 extends AppProtocal {
    public final static byte CommandCode = 0x07;
    private static String TAG = AppCmd07.class.getSimpleName();
    protected Devices dev;

    public AppCmd07() {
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
        //对传回来的JSON进行反序列化，解析成Devices
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class,
                new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        String jsonStr = ByteUtils.getString(OptContent);
        Lol.i(TAG,"反序列化前："+jsonStr);
        // The Adapter4Devices adapter applies only when reading. composeOptContent builds a Gson
        // without it.
        dev = gson.fromJson(jsonStr, Devices.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        // If dev is still null, Gson writes the literal text null, and that becomes the content.
        String jsonStr = gson.toJson(dev);
        Lol.i(TAG,"序列化前："+jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send(Devices dev) {
        setDev(dev);
    }
}
