/*
 * Builds and sends command 0x20, whose content pairs a ScheduleTask with a Devices object. send
 * stores both in the AppCmdJson20 payload, logs the command code and passes composeProto()'s bytes
 * to App.netServices.sendMsgToServer. composeOptContent turns the payload into JSON text and then
 * bytes. decomposeOptContent does the reverse from OptContent and replaces the payload object.
 * Both directions limit Gson to @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.protocol.json.AppCmdJson20;
import com.soltera.utils.ByteUtils;

public class AppCmd20 extends AppProtocal {

    /**
     *
     * @Title: AppCmd20.java
     * @Description: TODO(APP根据预约的信息控制设备的开和关)
     *
     */

    public final static byte CommandCode = 0x20;

    private AppCmdJson20 appCmdJson20 = new AppCmdJson20();

    private static String TAG = "AppCmd20";

    public AppCmd20() {
        // The inherited framing uses this object's own code, not the shared CmdCode[0], which is
        // kept equal to CommandCode, the value the log line prints.
        CmdCode[0] = 0x20;
    }

    @Override
    public void decomposeOptContent() {
        // A fresh Gson is built on every call, and Adapter4Devices is registered only here, so
        // Devices values are read through it but written in composeOptContent without it.
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + op_content);

        // Replaces the whole payload. If the JSON is malformed, Gson throws before the assignment
        // and the previous payload stays; if the text is empty, Gson returns null and the payload
        // becomes null.
        appCmdJson20 = gson.fromJson(op_content, AppCmdJson20.class);

    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        String op_content = gson.toJson(appCmdJson20, AppCmdJson20.class);
        Lol.i(TAG, "序列化前：" + op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send(ScheduleTask schedinfo, Devices ctrlinfo) {
        appCmdJson20.setSchedinfo(schedinfo);
        appCmdJson20.setCtrlinfo(ctrlinfo);
        // CommandCode 0x20 widens to the int 32, so the log shows "20".
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
