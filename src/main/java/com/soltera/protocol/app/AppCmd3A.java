/*
 * Sends command 0x3A with an ItemSceneDevices that combines a scene record and a Devices control
 * record. send creates a SceneDevices holding the scene id and enabled flag, places it and the
 * given Devices into the held item, logs the code and hands the inherited composeProto frame to
 * App.netServices. Incoming text is decoded with a Gson that has Adapter4Devices registered for
 * Devices. Outgoing text uses a plain Gson with only @Expose fields and pretty printing.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.SceneDevices;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.utils.ByteUtils;

// 0x3A
public class AppCmd3A extends AppProtocal {
    public final static byte CommandCode = 0x3A; // 指令号

    private static String TAG = "AppCmd3A";// log Tag
    protected ItemSceneDevices itemSceneDev = new ItemSceneDevices();

    public AppCmd3A() {
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public ItemSceneDevices getItemSceneDev() {
        return itemSceneDev;
    }

    public void setItemSceneDev(ItemSceneDevices itemSceneDev) {
        this.itemSceneDev = itemSceneDev;
    }

    @Override
    public void decomposeOptContent() {

        // 反序列化
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + msg);

        // The decoded item replaces the held one, so a later send fills the new item rather than
        // the old one.
        itemSceneDev = gson.fromJson(msg, ItemSceneDevices.class);

    }

    @Override
    public byte[] composeOptContent() {

        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting().create();

        String msg = gson.toJson(itemSceneDev, ItemSceneDevices.class);

        // The log runs after serializing, so it shows the exact outgoing text.
        Lol.i(TAG, "序列化前：" + msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send(String sceneid, boolean eanbled, Devices ctrlnfo) {
        // 处理设置指令参数
        SceneDevices sceneDev = new SceneDevices();
        sceneDev.setSceneid(sceneid);
        sceneDev.setEnabled(eanbled);

        itemSceneDev.setScenedev(sceneDev);
        itemSceneDev.setCtrlinfo(ctrlnfo);

        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(this.composeProto());
    }

}
