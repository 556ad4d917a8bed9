/*
 * Wraps command 0x29's AppCmdJson29 payload. decomposeOptContent decodes OptContent to text, logs
 * it and parses it into a new payload. composeOptContent serializes the current payload back to
 * JSON bytes. Both use the instance's Gson, which handles only @Expose fields, and the getter and
 * setter let callers read a parsed result or set one before composing.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson29;
import com.soltera.utils.ByteUtils;

public class AppCmd29 extends AppProtocal {

    /**
     *
     * @Title: AppCmd29.java
     * @Description: TODO(A11手机获取我的设备信息)
     *
     */

    public final static byte CommandCode = 0x29;

    private AppCmdJson29 appCmdJson29 = new AppCmdJson29();

    private static String TAG = "AppCmd29";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd29() {
        CmdCode[0] = 0x29;
    }

    public AppCmdJson29 getAppCmdJson29() {
        return appCmdJson29;
    }

    public void setAppCmdJson29(AppCmdJson29 appCmdJson29) {
        this.appCmdJson29 = appCmdJson29;
    }

    @Override
    public void decomposeOptContent() {
        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, op_content);
        // Malformed JSON throws before the assignment and keeps the old payload; empty text makes
        // Gson return null.
        appCmdJson29 = gson.fromJson(op_content, AppCmdJson29.class);
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson29, AppCmdJson29.class);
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
