/*
 * Picks the concrete device class for each JSON device object from its type field and lets Gson
 * fill that class.
 */
package com.soltera.json.adpaters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.soltera.json.objects.Devices;

import java.lang.reflect.Type;

/**
 * 按JSON中的"type"值生成对应的Dev24GTypeXX设备对象，映射与Devices.getObjById相同，
 * 缺少"type"时按类型0处理。用registerTypeAdapter(Devices.class, ...)注册。
 */
public class Adapter4Devices<T> implements JsonDeserializer<T> {

	@Override
	public T deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// json must be a JSON object, or getAsJsonObject throws. A type that is not a number makes
		// getAsInt throw.
		JsonElement type = json.getAsJsonObject().get("type");
		int devType = (type == null || type.isJsonNull()) ? 0 : type.getAsInt();
		// 必须用具体子类反序列化，用Devices.class会再次进入本适配器
		return context.deserialize(json, Devices.getObjById(devType).getClass());
	}

}
