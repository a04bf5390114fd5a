/*
 * Java handle to an object created natively from a type name and known only by the int id that
 * Create returns. The setters write named fields on it by that id, and forget releases it.
 */
package com.pelrivia.renderingplugin;

public class UnityObject {
    private int objectId;
    public int getObjectId() { return objectId; }

    private UnityObject(String typeName) {
        objectId = Create(typeName);
    }

    public void setInt(String fieldName, int value) {
        SetInt(objectId, fieldName, value);
    }
    public void setFloat(String fieldName, float value) {
        SetFloat(objectId, fieldName, value);
    }
    public void setBool(String fieldName, boolean value) {
        SetBool(objectId, fieldName, value);
    }
    public void setString(String fieldName, String value) {
        SetString(objectId, fieldName, value);
    }


    public static void forget(UnityObject unityObject) {
        Forget(unityObject.objectId);
    }

    /**
     * Each call creates a new native object; Messanger.sendAndForget is the path shown here that
     * sends its id and then forgets it.
     */
    public static UnityObject create(String typeName) { return new UnityObject(typeName); }

    private static native int Create(String typeName);

    private static native void Forget(int objectId);

    private static native void SetInt(int objectId, String fieldName, int value);
    private static native void SetFloat(int objectId, String fieldName, float value);
    private static native void SetBool(int objectId, String fieldName, boolean value);
    private static native void SetString(int objectId, String fieldName, String value);
}
