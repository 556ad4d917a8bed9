/*
 * Sends a name and password under command code 0x02, together with an Env describing the device.
 * send fills the JSON body, logs the code and hands the composed frame to App.netServices. Only
 * the outgoing direction is handled: decomposeOptContent ignores incoming bytes and getAnswer
 * returns null.
 */
package com.soltera.protocol.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Env;
import com.soltera.protocol.json.AppCmdJson02;
import com.soltera.utils.ByteUtils;

import java.util.Locale;

public class AppCmd02 extends AppProtocal {
    public final static byte CommandCode = 0x02;
    private static String TAG = AppCmd02.class.getSimpleName();
    // ================= JSON对象声明================================
    private AppCmdJson02 appCmdJson02 = new AppCmdJson02();
    // ============== Json解析工具对象声明================================
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd02(){
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public AppCmdJson02 getAppCmdJson02() {
        return appCmdJson02;
    }

    public void setAppCmdJson02(AppCmdJson02 appCmdJson02) {
        this.appCmdJson02 = appCmdJson02;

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
        String jsonStr = gson.toJson(appCmdJson02, AppCmdJson02.class);
        // The JSON goes straight to bytes without being logged, and it holds the password set by
        // send.
        return ByteUtils.putString(jsonStr);
    }

    public void send(String username, String userpwd) {
        appCmdJson02.setName(username);
        appCmdJson02.setPass(userpwd);
        appCmdJson02.setEnv(setAppEnv());
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

    /**
     * 设备参数 对象
     */
    private Env setAppEnv() {
        // OS, release, manufacturer, model and language are always filled. Screen size and app
        // version are filled only when App.mContext is set; otherwise they keep whatever Env
        // defaults to.
        Env appenv = new com.soltera.json.objects.Env();
        appenv.setOs("Android");
        appenv.setOsver(android.os.Build.VERSION.RELEASE);
        appenv.setBrand(android.os.Build.MANUFACTURER);
        appenv.setModel(android.os.Build.MODEL);
        appenv.setLang(Locale.getDefault().getLanguage());
        if (App.mContext != null) {
            DisplayMetrics dm = App.mContext.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Height is written first, so a screen 1080 pixels wide and 1920 tall gives 1920x1080.
            // The values follow the display's current orientation.
            appenv.setRes(String.valueOf(screenHeight) + "x" + String.valueOf(screenWidth));

            PackageManager pm;
            PackageInfo pi;
            try {
                pm = App.mContext.getPackageManager();
                // If the lookup throws NameNotFoundException, the error is logged and appver stays
                // unset, while the other fields are still returned.
                pi = pm.getPackageInfo(App.mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    appenv.setAppver(pi.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Lol.e(TAG,"an error occured when collect package info:\n" +e.getMessage());
            }
        }
        return appenv;
    }
}
