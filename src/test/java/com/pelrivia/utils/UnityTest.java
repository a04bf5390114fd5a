/*
 * Checks the utils layer against UnityPlayer's logged calls. Unity.sendMessage reaches the named
 * receiver with OnNativeEvent by default or the given method. UnityController forwards mute,
 * unmute, pause and resume, dropping repeated mutes or unmutes. VolumeKeyListener turns
 * settings-change notices into + or - by comparing the music volume.
 */
package com.pelrivia.utils;

import static com.pelrivia.example.UnityExample.idle;
import static com.pelrivia.example.UnityExample.received;
import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityTest {

    @Test
    public void messagesReachTheReceiverOnlyOnceItIsNamed() {
        startUnity();
        Unity.setUnityReceiverObjectName(null);
        // With no receiver named, the message is dropped, not queued: it never appears after the
        // name is set.
        Unity.sendMessage("dropped");
        Unity.setUnityReceiverObjectName("NativeReceiver");
        Unity.sendMessage("a");
        Unity.sendMessage("b", "OnOther");
        assertEquals(Arrays.asList("UnitySendMessage(NativeReceiver, OnNativeEvent, a)",
                "UnitySendMessage(NativeReceiver, OnOther, b)"), received());
    }

    @Test
    public void controllerDrivesTheRunningPlayerAndSkipsRepeatedMuteOrUnmute() {
        startUnity();
        UnityController.getInstance().mute();
        // The repeated mute is skipped, so only one nativeMuteMasterAudio(true) is logged.
        UnityController.getInstance().mute();
        UnityController.getInstance().unmute();
        UnityController.getInstance().unmute();
        UnityController.getInstance().pause();
        UnityController.getInstance().resume();
        assertEquals(Arrays.asList("nativeMuteMasterAudio(true)", "nativeMuteMasterAudio(false)",
                "nativePause()", "nativeResume()"), received());
    }

    @Test
    public void settingsChangeSendsPlusWhenTheMusicVolumeRoseAndMinusWhenItFell() {
        UnityPlayerActivity activity = startUnity().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is set before the listener exists, so the first change to 6 counts as a rise.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeKeyListener.Create();
        // 6, then 3, then 3 again: a rise, a fall, and an unchanged volume that sends nothing.
        for (int volume : new int[] { 6, 3, 3 }) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
            idle();
        }
        assertEquals(Arrays.asList("UnitySendMessage(NativeReceiver, OnVolumeChanged, +)",
                "UnitySendMessage(NativeReceiver, OnVolumeChanged, -)"), received());
    }
}
