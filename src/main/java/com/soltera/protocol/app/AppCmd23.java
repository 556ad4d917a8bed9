/*
 * Wraps command 0x23's AppCmdJson23 payload. decomposeOptContent decodes OptContent to text, logs
 * it and parses it into a new payload. composeOptContent serializes the current payload back to
 * JSON bytes. Both use the instance's Gson, which handles only @Expose fields, and the getter and
 * setter let callers read a parsed result or supply one before composing.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson23;
import com.soltera.utils.ByteUtils;

public class AppCmd23 extends AppProtocal {

    /**
     *
     * @Title: AppCmd23.java
     * @Description: TODO(获取设备所有任务)
     *
     */

    public final static byte CommandCode = 0x23;

    private AppCmdJson23 appCmdJson23 = new AppCmdJson23();

    private static String TAG = "AppCmd23";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd23() {
        CmdCode[0] = 0x23;
    }

    public AppCmdJson23 getAppCmdJson23() {
        return appCmdJson23;
    }

    public void setAppCmdJson23(AppCmdJson23 appCmdJson23) {
        this.appCmdJson23 = appCmdJson23;
    }

    @Override
    public void decomposeOptContent() {
        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, op_content);
        // Malformed JSON throws before the assignment and keeps the old payload; empty text makes
        // Gson return null.
        appCmdJson23 = gson.fromJson(op_content, AppCmdJson23.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        String op_content = gson.toJson(appCmdJson23, AppCmdJson23.class);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    public void send() {
    }

}
