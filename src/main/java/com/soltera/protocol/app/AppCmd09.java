/*
 * Holds one Devices object as JSON under command code 0x09. decomposeOptContent logs the received
 * text and parses it into dev with the Adapter4Devices adapter. composeOptContent writes dev back
 * with a plain Gson limited to @Expose fields. send stores the given device and clears its name
 * and place.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

public class AppCmd09 extends AppProtocal {
    public final static byte CommandCode = 0x09;
    private static String TAG = AppCmd09.class.getSimpleName();
    //dev相关类的声明
    protected Devices dev;

    public AppCmd09() {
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
        Lol.i(TAG,"反序列化前："+jsonStr);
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
        return ByteUtils.putString(jsonStr);
    }

    public void send(Devices dev) {
        setDev(dev);
        // setDev keeps the reference, so the caller's object is changed in place. A null argument
        // throws NullPointerException here.
        dev.setName("");
        dev.setPlace("");
    }

}
