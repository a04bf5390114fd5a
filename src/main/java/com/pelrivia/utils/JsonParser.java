/*
 * Uses getFields(), so only public fields, inherited ones included, take part, and static fields
 * are skipped both ways. For the supported types, toJson followed by fromJson gives back equal
 * values, as NativeEventArgsTest checks.
 */
package com.pelrivia.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps an object's public instance fields to a JSON object by name and back, as Unity's JSON
 * utility reads and writes them.
 */
public class JsonParser {

    /**
     * Null fields are left out.
     */
    public static String toJson(Object object) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()))
                json.put(field.getName(), field.get(object));
        }
        return json.toString();
    }

    /**
     * Fields that the JSON does not name keep their defaults. Only int, float, boolean, long,
     * double and String fields are read.
     */
    public static Object fromJson(String json, Class c) throws JSONException, IllegalAccessException, InstantiationException {
        JSONObject jsonObject = new JSONObject(json);
        // newInstance needs an accessible no-argument constructor; otherwise it throws
        // InstantiationException or IllegalAccessException.
        Object object = c.newInstance();
        for (Field field : c.getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !jsonObject.has(name))
                continue;

            Class<?> type = field.getType();
            // A field of any other type, such as Integer or a nested object, keeps its default
            // even when the JSON names it. A value of the wrong kind makes the getter throw
            // JSONException.
            if (type == int.class)
                field.setInt(object, jsonObject.getInt(name));
            else if (type == float.class)
                field.setFloat(object, (float) jsonObject.getDouble(name));
            else if (type == boolean.class)
                field.setBoolean(object, jsonObject.getBoolean(name));
            else if (type == long.class)
                field.setLong(object, jsonObject.getLong(name));
            else if (type == double.class)
                field.setDouble(object, jsonObject.getDouble(name));
            else if (type == String.class)
                field.set(object, jsonObject.getString(name));
        }
        return object;
    }
}
