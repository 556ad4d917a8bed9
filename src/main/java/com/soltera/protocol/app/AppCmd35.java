/*
 * Holds a list of SceneMode for command 0x35 and converts it to and from JSON. decomposeOptContent
 * parses the OptContent string as a JSON array into a new ArrayList that replaces sceneList.
 * composeOptContent writes sceneList back out. Both methods use the same TypeToken, so Gson keeps
 * SceneMode as the element type, which type erasure would otherwise lose.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.business.Lol;
import com.soltera.json.objects.SceneMode;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

//获取场景 操作指令
public class AppCmd35 extends AppProtocal{
    public final static byte CommandCode = 0x35; // 指令号
    /**
     * This field is public and also reachable through the getter and setter. send and
     * decomposeOptContent replace the list rather than adding to it.
     */
    public ArrayList<SceneMode> sceneList = new ArrayList<SceneMode>();

    private static String TAG = "AppCmd35";// log Tag

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();


    public AppCmd35() {
        super();
        // 设置指令号
        CmdCode[0] = CommandCode;
    }

    public ArrayList<SceneMode> getSceneList() {
        return sceneList;
    }

    public void setSceneList(ArrayList<SceneMode> sceneList) {
        this.sceneList = sceneList;
    }

    @Override
    public void decomposeOptContent() {

        Type type = new TypeToken<ArrayList<SceneMode>>() {}.getType();

        String msg = ByteUtils.getString(OptContent);
        Lol.i(TAG, msg);
        sceneList = gson.fromJson(msg, type);

    }

    @Override
    public byte[] composeOptContent() {

        Type type = new TypeToken<ArrayList<SceneMode>>() {}.getType();
        // 序列化
        String msg = gson.toJson(sceneList, type);
        Lol.i(TAG, msg);

        return ByteUtils.putString(msg);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send(ArrayList<SceneMode> sceneList) {
        // 处理设置指令参数
        this.sceneList = sceneList;
    }
}
