package com.unity3d.player;

import android.util.Log;

import com.pelrivia.renderingplugin.UnityObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the C# side of UnityObject's native methods, which Unity's native plug-in bridge
 * implements. Under Robolectric (named in robolectric.properties) it keeps each created object's
 * type and fields until it is forgotten, and logs each Forget under UnityPlayer.LOG_TAG.
 */
@Implements(UnityObject.class)
public class ShadowUnityObject {
    private static final AtomicInteger lastObjectId = new AtomicInteger();
    private static final Map<Integer, String> types = new ConcurrentHashMap<>();
    private static final Map<Integer, Map<String, Object>> fields = new ConcurrentHashMap<>();

    /**
     * The object's type and fields, e.g. ClickThroughArgs{Url=http://a/}, or "none" for -1 or a
     * forgotten object.
     */
    static String describe(int objectId) {
        String type = types.get(objectId);
        return type == null ? "none" : type + fields.get(objectId);
    }

    @Implementation
    protected static int Create(String typeName) {
        // No C# object is made; the id only keys the recorded type and fields, counting up from 1.
        int objectId = lastObjectId.incrementAndGet();
        types.put(objectId, typeName);
        fields.put(objectId, new LinkedHashMap<String, Object>());
        return objectId;
    }

    @Implementation
    protected static void Forget(int objectId) {
        Log.i(UnityPlayer.LOG_TAG, "Forget(" + describe(objectId) + ")");
        types.remove(objectId);
        fields.remove(objectId);
    }

    @Implementation
    protected static void SetInt(int objectId, String fieldName, int value) {
        // The value is only recorded for describe, never passed to a C# object.
        fields.get(objectId).put(fieldName, value);
    }

    @Implementation
    protected static void SetFloat(int objectId, String fieldName, float value) {
        fields.get(objectId).put(fieldName, value);
    }

    @Implementation
    protected static void SetBool(int objectId, String fieldName, boolean value) {
        fields.get(objectId).put(fieldName, value);
    }

    @Implementation
    protected static void SetString(int objectId, String fieldName, String value) {
        fields.get(objectId).put(fieldName, value);
    }
}
