/*
 * Sends a name, password, phone and email under command code 0x0A, along with a zero offset and
 * the default locale. send fills the JSON body, logs the code and passes the composed frame to
 * App.netServices. Received content is ignored and getAnswer returns null.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.json.AppCmdJson0A;
import com.soltera.utils.ByteUtils;

import java.util.Locale;

public class AppCmd0A extends AppProtocal {
    public final static byte CommandCode = 0x0A;
    private static String TAG = AppCmd0A.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson0A appCmdJson0A = new AppCmdJson0A();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd0A() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public AppCmdJson0A getAppCmdJson0A() {
        return appCmdJson0A;
    }

    public void setAppCmdJson0A(AppCmdJson0A appCmdJson0A) {
        this.appCmdJson0A = appCmdJson0A;

    }

    @Override
    public void decomposeOptContent() {

    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {

        String jsonStr = gson.toJson(appCmdJson0A, AppCmdJson0A.class);
        // The JSON is turned into bytes without logging, and it contains the password set by send.
        return ByteUtils.putString(jsonStr);
    }

    public void send(String username, String userpwd, String mobile, String email) {
        appCmdJson0A.setName(username);
        appCmdJson0A.setPass(userpwd);
        appCmdJson0A.setPhone(mobile);
        appCmdJson0A.setEmail(email);
        appCmdJson0A.setOffset(0);
        // Locale.toString joins language and country with an underscore, so a US English default
        // becomes en_us after lowercasing. A locale with no country gives just the language, such
        // as fr.
        appCmdJson0A.setLocale(Locale.getDefault().toString().toLowerCase());
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }
}
