/*
 * Wraps command 0x27's AppCmdJson27 payload. decomposeOptContent decodes OptContent to text, logs
 * it and parses it into a new payload. composeOptContent serializes the current payload back to
 * JSON bytes. Both share the instance's Gson, limited to @Expose fields, and the getter and setter
 * expose the payload to callers.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson27;
import com.soltera.utils.ByteUtils;

public class AppCmd27 extends AppProtocal {


    /**
     *
     * @Title: AppCmd27.java
     * @Description: TODO(设备首次连接路由器, 上传设备名称、加密方式等)
     *
     */


    public final static byte CommandCode = 0x27;

    private AppCmdJson27 appCmdJson27 = new AppCmdJson27();

    private static String TAG = "AppCmd27";

    /**
     * Created once per command object and reused for reading and writing.
     */
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd27() {
        CmdCode[0] = 0x27;
    }

    public AppCmdJson27 getAppCmdJson27() {
        return appCmdJson27;
    }

    public void setAppCmdJson27(AppCmdJson27 appCmdJson27) {
        this.appCmdJson27 = appCmdJson27;
    }

    @Override
    public void decomposeOptContent() {
        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, op_content);
        // Malformed JSON throws before the assignment and keeps the old payload; empty text leaves
        // null.
        appCmdJson27 = gson.fromJson(op_content, AppCmdJson27.class);
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson27, AppCmdJson27.class);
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
