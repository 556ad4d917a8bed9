/*
 * Exchanges an AppCmdJson0B body as JSON under command code 0x0B. Incoming OptContent is decoded
 * to text, logged and parsed with Gson into the held object, and outgoing content is that object
 * serialized, logged and encoded. getAnswer pairs nothing with it.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson0B;
import com.soltera.utils.ByteUtils;

public class AppCmd0B extends AppProtocal {
    public final static byte CommandCode = 0x0B;
    private static String TAG = AppCmd0B.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson0B appCmdJson0B = new AppCmdJson0B();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd0B() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }


    public AppCmdJson0B getAppCmdJson0B() {
        return appCmdJson0B;
    }

    public void setAppCmdJson0B(AppCmdJson0B appCmdJson0B) {
        this.appCmdJson0B = appCmdJson0B;

    }

    @Override
    public void decomposeOptContent() {
        String jsonStr = ByteUtils.getString(OptContent);
        Lol.i(TAG, jsonStr);
        // Replaces the held object with the parsed one, reading only @Expose fields, so a value
        // set through setAppCmdJson0B is lost.
        appCmdJson0B = gson.fromJson(jsonStr, AppCmdJson0B.class);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        // Output is pretty-printed, so the bytes include line breaks and indentation.
        String jsonStr = gson.toJson(appCmdJson0B, AppCmdJson0B.class);
        Lol.i(TAG, jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send() {

    }

}
