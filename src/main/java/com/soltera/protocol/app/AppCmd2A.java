/*
 * Sends command 0x2A whose content is a JSON array of FavorateDevices. send stores the caller's
 * list in favorList, logs the code and passes composeProto()'s bytes to
 * App.netServices.sendMsgToServer. composeOptContent serializes favorList with the instance's
 * Gson, which writes only @Expose fields.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppCmd2A extends AppProtocal {

    /**
     *
     * @Title: AppCmd2A.java
     * @Description: TODO(更改我最喜爱的设备顺序)
     *
     */

    public final static byte CommandCode = 0x2A;

    public List<FavorateDevices> favorList = new ArrayList<>();

    private static String TAG = "AppCmd2A";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd2A() {
        CmdCode[0] = 0x2A;
    }

    @Override
    public void decomposeOptContent() {
    }

    @Override
    public byte[] composeOptContent() {
        // The TypeToken keeps the element type FavorateDevices at runtime, since a plain List
        // class would lose it to erasure.
        Type type = new TypeToken<List<FavorateDevices>>() {
        }.getType();

        String op_content = gson.toJson(favorList, type);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send(List<FavorateDevices> favorList) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
        // up in this field.
        this.favorList = favorList;
        // 0x2A widens to 42 and prints as lowercase "2a".
        Lol.i(TAG, "向服务器发送的指令号：" + Integer.toHexString(CommandCode));
        App.netServices.sendMsgToServer(composeProto());
    }

}
