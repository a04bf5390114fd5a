/*
 * Forwards events to the native Send method, always from a task posted to the UI thread, so
 * callers on any thread can report events. Each event carries a listener id, an event code and an
 * object id, which is -1 when there is no object.
 */
package com.pelrivia.renderingplugin;

import com.unity3d.player.UnityPlayer;

public class Messanger {
    //  send message to Unity with no args
    public static void send(final int id, final int eventId) {
        send(id, eventId, -1);
    }

    public static void send(final int id, final int eventId, final int objectId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Send(id, eventId, objectId);
            }
        });
    }

    public static void send(final int id, final int eventId, final UnityObject unityObject) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Send(id, eventId, unityObject.getObjectId());
            }
        });
    }
    /**
     * The object is forgotten right after Send, inside the same UI-thread task, so its id stays
     * valid until it has been sent.
     */
    public static void sendAndForget(final int id, final int eventId, final UnityObject unityObject) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Send(id, eventId, unityObject.getObjectId());
                UnityObject.forget(unityObject);
            }
        });
    }

    private static native synchronized void Send(int id, int message, int objectId);
}
