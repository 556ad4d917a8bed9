/*
 * Carries the device list as a JSON array under command code 0x05. decomposeOptContent hashes the
 * raw JSON into the static md5 field, then parses the list with the Adapter4Devices adapter.
 * composeOptContent writes the list back with a plain Gson. An AppCmd04 built later with its
 * no-argument constructor sends that stored md5.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.ToastRunnable;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd05 extends AppProtocal {
    public final static byte CommandCode = 0x05;
    private static String TAG = AppCmd05.class.getSimpleName();
    //MD5值
    public static String md5 = "";
    // ================= JSON对象声明================================
    private ArrayList<Devices> devList = new ArrayList<Devices>();


    public AppCmd05() {
        super();
        AppProtocal.CmdCode[0] = CommandCode;
    }

    public ArrayList<Devices> getDevList() {
        return devList;
    }

    public void setDevList(ArrayList<Devices> devList) {
        this.devList = devList;
    }

    @Override
    public void decomposeOptContent() {
        // Devices对象用自定义适配器反序列化
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class,
                new Adapter4Devices<Devices>()).excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        // 由于是ArrayList<Devices>类型，而不是单纯的Devices类型，所以这里需要用TypeToken类包一下。
        Type type = new TypeToken<ArrayList<Devices>>() {
        }.getType();
        // 将AppCmd05的内容转成字符串
        String jsonStr = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + jsonStr);
        //在此处生成MD5
        try {
            // The hash covers the JSON text before parsing, so a change only in spacing or field
            // order yields a different value for the same devices. md5 is shared by all instances
            // and keeps its previous value if this call throws.
            md5 = ByteUtils.getMD5HexStr(jsonStr);
            Lol.i(TAG, "反序列化前Json的MD5：" + md5);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is posted from a new thread, and parsing of the list still continues
            // below.
            new Thread(new ToastRunnable(App.mContext, R.string.exp_tips_md5)).start();
        }
        // 将AppCmd05接收下来的字符转成Devices列表
        devList = gson.fromJson(jsonStr, type);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    @Override
    public byte[] composeOptContent() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        Type type = new TypeToken<ArrayList<Devices>>() {
        }.getType();
        // Writing uses no custom adapter, only the @Expose rules.
        String jsonStr = gson.toJson(devList, type);
        Lol.i(TAG, "序列化前：" + jsonStr);
        return ByteUtils.putString(jsonStr);
    }

    public void send() {

    }
}
