/*
 * Keeps the name of the Unity scene object that native code reports to, and forwards string
 * messages to it through UnityPlayer.UnitySendMessage. Until setUnityReceiverObjectName has been
 * called, each sendMessage call sends nothing.
 */
package com.pelrivia.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Unity
{
	public static void setUnityReceiverObjectName(String name)
	{
		UNITY_RECEIVER_OBJECT_NAME = name;
	}
	
	public static void sendMessage(String message)
	{       
        if (UNITY_RECEIVER_OBJECT_NAME != null)
        	UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT_NAME, UNITY_RECEIVER_METHOD_NAME, message);
    }

    /**
     * Targets a method other than OnNativeEvent on the same receiver object, as the volume
     * listener does with OnVolumeChanged.
     */
    public static void sendMessage(String message, String methodName)
    {
        if (UNITY_RECEIVER_OBJECT_NAME != null)
          UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT_NAME, methodName, message);
    }

	public static Activity getActivity(){
		return UnityPlayer.currentActivity;
	}
	
    private static String UNITY_RECEIVER_OBJECT_NAME;
    private static final String UNITY_RECEIVER_METHOD_NAME = "OnNativeEvent";
}
