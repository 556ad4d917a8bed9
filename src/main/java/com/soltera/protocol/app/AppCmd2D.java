/*
 * Converts command 0x2D's content, a JSON array of FavorateDevices, to and from the public
 * favorList field. decomposeOptContent decodes OptContent and replaces favorList with the parsed
 * list. composeOptContent writes favorList back as JSON bytes. The instance's Gson handles only
 * @Expose fields, and the getter, setter and send all work on the same field.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.business.Lol;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd2D extends AppProtocal {

    public final static byte CommandCode = 0x2D;

    public ArrayList<FavorateDevices> getFavorList() {
        return favorList;
    }

    public void setFavorList(ArrayList<FavorateDevices> favorList) {
        this.favorList = favorList;
    }

    public ArrayList<FavorateDevices> favorList = new ArrayList<>();

    private static String TAG = "AppCmd2D";

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

    public AppCmd2D() {
        CmdCode[0] = 0x2D;
    }

    @Override
    public void decomposeOptContent() {
        // The TypeToken keeps the element type FavorateDevices at runtime, so parsed elements
        // become FavorateDevices objects rather than generic maps.
        Type type = new TypeToken<ArrayList<FavorateDevices>>() {
        }.getType();

        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, op_content);
        // Malformed JSON throws and keeps the old list; empty text makes Gson return null.
        favorList = gson.fromJson(op_content, type);
    }

    @Override
    public byte[] composeOptContent() {
        Type type = new TypeToken<ArrayList<FavorateDevices>>() {
        }.getType();
        String op_content = gson.toJson(favorList, type);
        Lol.i(TAG, op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    /**
     * Only stores the list reference; this method sends nothing itself.
     */
    public void send(ArrayList<FavorateDevices> favorList) {
        this.favorList = favorList;
    }

}
