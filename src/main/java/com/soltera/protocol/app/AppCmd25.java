/*
 * Converts command 0x25's content, a JSON array of ItemScheduleTask, to and from the schedTaskList
 * field. decomposeOptContent decodes OptContent, parses it with Adapter4Devices registered for
 * Devices values and replaces the list. composeOptContent writes the current list back as JSON
 * bytes without that adapter. Only @Expose fields take part in either direction, and callers reach
 * the list through its getter and setter.
 */
package com.soltera.protocol.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.business.Lol;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.listitem.ItemScheduleTask;
import com.soltera.utils.ByteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppCmd25 extends AppProtocal {

    /**
     *
     * @Title: AppCmd25.java
     * @Description: TODO(获取设备所有延时时间)
     *
     */

    public final static byte CommandCode = 0x25;

    private ArrayList<ItemScheduleTask> schedTaskList = new ArrayList<>();

    private static String TAG = "AppCmd25";

    public AppCmd25() {
        CmdCode[0] = 0x25;
    }

    public ArrayList<ItemScheduleTask> getSchedTaskList() {
        return schedTaskList;
    }

    public void setSchedTaskList(ArrayList<ItemScheduleTask> schedTaskList) {
        this.schedTaskList = schedTaskList;
    }

    @Override
    public void decomposeOptContent() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
                .excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        // The anonymous TypeToken subclass keeps the element type ItemScheduleTask at runtime;
        // with plain ArrayList.class, Gson would fill the list with generic maps instead of tasks.
        Type devTaskType = new TypeToken<ArrayList<ItemScheduleTask>>() {
        }.getType();
        String op_content = ByteUtils.getString(OptContent);
        Lol.i(TAG, "反序列化前：" + op_content);

        // A JSON object where an array is expected makes Gson throw and leaves the previous list
        // in place; empty text yields null.
        schedTaskList = gson.fromJson(op_content, devTaskType);

    }

    @Override
    public byte[] composeOptContent() {
        // 序列化
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        // Gives Gson the same declared list type for writing, so each element is treated as an
        // ItemScheduleTask.
        Type devTaskType = new TypeToken<ArrayList<ItemScheduleTask>>() {
        }.getType();

        String op_content = gson.toJson(schedTaskList, devTaskType);
        Lol.i(TAG, "序列化前：" + op_content);
        return ByteUtils.putString(op_content);
    }

    @Override
    public AppProtocal getAnswer() {
        return null;
    }

    public void send() {
    }

}
