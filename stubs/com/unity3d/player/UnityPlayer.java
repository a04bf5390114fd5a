package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which the Unity engine supplies at run time and which is not
 * rebuilt here. It holds the activity Unity runs in and logs, under LOG_TAG, every call that
 * reaches Unity: messages to C# objects and the player's sound and pause controls.
 */
public class UnityPlayer {
    public static final String LOG_TAG = "UnityHost";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs; unlike Unity's, no game object's C# method is called.
        Log.i(LOG_TAG, "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }

    private void nativeMuteMasterAudio(boolean mute) {
        Log.i(LOG_TAG, "nativeMuteMasterAudio(" + mute + ")");
    }

    private void nativePause() {
        Log.i(LOG_TAG, "nativePause()");
    }

    private void nativeResume() {
        Log.i(LOG_TAG, "nativeResume()");
    }
}
