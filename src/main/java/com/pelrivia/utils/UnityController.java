/*
 * Reaches the Unity player stored in the current activity and calls its non-public mute, pause and
 * resume methods by reflection, through one lazily created shared instance. The constructor does
 * every lookup once; if any lookup throws, it logs a warning and later calls end in their own
 * catch blocks, which only log. As a phone state listener, it unmutes when the call state returns
 * to idle after a mute.
 */
package com.pelrivia.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class UnityController extends PhoneStateListener {
	
	private UnityController()
	{

        try {
            // getDeclaredField looks only at the activity's own runtime class, so the field must
            // be declared there and not in a superclass.
            Field playerField = Unity.getActivity().getClass().getDeclaredField(UNITY_PLAYER_FIELD_NAME);
            playerField.setAccessible(true);
            player = (UnityPlayer) playerField.get(UnityPlayer.currentActivity);

            muteMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_MUTE_METHOD_NAME, boolean.class);
            muteMethod.setAccessible(true);

            pauseMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_PAUSE_METHOD_NAME);
            pauseMethod.setAccessible(true);

            resumeMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_RESUME_METHOD_NAME);
            resumeMethod.setAccessible(true);
        }
        catch (Exception e) {
            Log.w("Unity", "Sound controller initialization error.");
        }
	}
	
	/**
	 * The check is not synchronized; the first caller builds the instance, and every later caller
	 * shares it, including its isMuted flag.
	 */
	public static UnityController getInstance()
	{
		if (instance == null)
			instance = new UnityController();
		
		return instance;
	}
	
	public void mute()
	{
		// isMuted changes only after invoke returns, so a failed mute leaves the flag false and
		// the next call tries again.
		if (!isMuted){

            try{
                muteMethod.invoke(player, true);
                isMuted = true;
            }
            catch (Exception e){
                Log.w("Unity", "Unity player mute error.");
            }
		}
	}
	
	public void unmute()
	{
		if (isMuted){

            try{
                muteMethod.invoke(player, false);
                isMuted = false;
            }
            catch (Exception e){
                Log.w("Unity", "Unity player unmute error.");
            }
		}
	}
	
	public void pause()
	{
        // Pause and resume keep no state, so repeated calls each reach the player.
        try{
            pauseMethod.invoke(player);
        }
        catch (Exception e){
            Log.w("Unity", "Unity player pause error.");
        }
	}
	
	public void resume()
	{
        try{
            resumeMethod.invoke(player);
        }
        catch (Exception e){
            Log.w("Unity", "Unity player resume error.");
        }
	}
	
	@Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Ringing and off-hook states leave the sound as it is; only a return to idle unmutes.
        if (
            state == TelephonyManager.CALL_STATE_IDLE &&
            isMuted
        )
           unmute();
    }
	
	private final String UNITY_PLAYER_FIELD_NAME = "mUnityPlayer";
	private final String UNITY_PLAYER_MUTE_METHOD_NAME = "nativeMuteMasterAudio";
    private final String UNITY_PLAYER_PAUSE_METHOD_NAME = "nativePause";
    private final String UNITY_PLAYER_RESUME_METHOD_NAME = "nativeResume";
    private UnityPlayer player;
	private boolean isMuted;
    private Method muteMethod;
    private Method pauseMethod;
    private Method resumeMethod;
	
	private static UnityController instance;
}
