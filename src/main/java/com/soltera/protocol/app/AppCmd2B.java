/*
 * Wraps command 0x2B's AppCmdJson2B payload. decomposeOptContent decodes OptContent to text, logs
 * it and parses it into a new payload. composeOptContent serializes the current payload back to
 * JSON bytes. Both share the instance's Gson, limited to @Expose fields, and the getter and setter
 * expose the payload to callers.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson2B;
import com.soltera.utils.ByteUtils;

public class AppCmd2B extends AppProtocal {

    /**
     *
     * @Title: AppCmd2B.java
     * @Description: TODO(APP告知服务器我在局域网内发现的设备列表)
     *
     */

    public final static byte CommandCode = 0x2B;

    private AppCmdJson2B appCmdJson2B = new AppCmdJson2B();

    private static String TAG = "AppCmd2B";

    /**
     * Created once per command object and reused for both directions.
     */
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();


    public AppCmd2B() {
        CmdCode[0] = 0x2B;
    }

    public AppCmdJson2B getAppCmdJson2B() {
        return appCmdJson2B;
    }

    public void setAppCmdJson2B(AppCmdJson2B appCmdJson2B) {
        this.appCmdJson2B = appCmdJson2B;
    }

    @Override
    public void decomposeOptContent() {
        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, op_content);
        // Malformed JSON throws before the assignment and keeps the old payload; empty text leaves
        // null.
        appCmdJson2B = gson.fromJson(op_content, AppCmdJson2B.class);
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson2B, AppCmdJson2B.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    public void send() {
    }


    @Override
    public AppProtocal getAnswer() {
        return null;
    }
}
