package com.unity3d.player;

import android.util.Log;

import com.pelrivia.renderingplugin.Messanger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the C# side of Messanger's native Send, which Unity's native plug-in bridge
 * implements. Under Robolectric (named in robolectric.properties) it logs under
 * UnityPlayer.LOG_TAG what Unity receives: listener id, event id and the object's type and fields.
 */
@Implements(Messanger.class)
public class ShadowMessanger {

    @Implementation
    protected static void Send(int id, int message, int objectId) {
        // Only logs; no C# listener receives the event.
        Log.i(UnityPlayer.LOG_TAG, "Send(" + id + ", " + message + ", " + ShadowUnityObject.describe(objectId) + ")");
    }
}
