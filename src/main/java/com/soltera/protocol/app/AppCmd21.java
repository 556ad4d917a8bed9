/*
 * Holds command 0x21's content in an AppCmdJson21 and converts it to and from JSON bytes; callers
 * read or replace the payload through the getter and setter. decomposeOptContent parses OptContent
 * with Adapter4Devices registered for Devices values and replaces the payload. composeOptContent
 * serializes the current payload without that adapter. Both directions handle only @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.json.AppCmdJson21;
import com.soltera.utils.ByteUtils;

public class AppCmd21 extends AppProtocal {

    /**
     *
     * @Title: AppCmd21.java
     * @Description: TODO(定时延时控制)
     *
     */

    public final static byte CommandCode = 0x21;

    private AppCmdJson21 appCmdJson21 = new AppCmdJson21();

    private static String TAG = "AppCmd21";

    public AppCmd21() {
        CmdCode[0] = 0x21;
    }

    /**
     * Returns the live payload rather than a copy, so edits made through it appear in the next
     * composeOptContent.
     */
    public AppCmdJson21 getAppCmdJson21() {
        return appCmdJson21;
    }

    public void setAppCmdJson21(AppCmdJson21 appCmdJson21) {
        this.appCmdJson21 = appCmdJson21;
    }

    @Override
    public void decomposeOptContent() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + op_content);

        // If the decoded text is empty, Gson returns null and the payload becomes null; malformed
        // JSON throws and keeps the old payload.
        appCmdJson21 = gson.fromJson(op_content, AppCmdJson21.class);

    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        // Passing AppCmdJson21.class makes Gson serialize by that declared type.
        String op_content = gson.toJson(appCmdJson21, AppCmdJson21.class);
        Lol.i(TAG, "序列化前：" + op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send() {
    }

}
