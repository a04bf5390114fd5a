/*
 * Watches system settings for changes and reports steps in the music stream volume to the Unity
 * receiver's OnVolumeChanged method. Create builds and registers the observer on the UI thread,
 * and each change notification compares the current music level with the last one seen.
 */
package com.pelrivia.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class VolumeKeyListener extends ContentObserver {
    private final String UNITY_RECEIVER_METHOD_NAME = "OnVolumeChanged";
    private AudioManager audioManager;
    private int currentVolume;

    public static void Create() {
        Unity.getActivity().runOnUiThread(new Runnable() {
            // The no-argument Handler binds to the looper of the thread it is created on, so
            // building it here gives the observer the UI thread's looper.
            public void run() {
                Context context = Unity.getActivity().getApplicationContext();
                VolumeKeyListener listener = new VolumeKeyListener(context, new Handler());
                // true also delivers changes under descendant URIs of the system settings URI, not
                // only the URI itself.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, listener);
            }
        });
    }

    public VolumeKeyListener(Context context, Handler handler) {
        super(handler);

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Sets the baseline, so the first notification is compared against the level at creation.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Sends "+" when the music volume rose and "-" when it fell. A change that leaves the level
     * as it was sends nothing.
     */
    @Override
    public void onChange(boolean selfChange) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != currentVolume)
            Unity.sendMessage(volume > currentVolume ? "+" : "-", UNITY_RECEIVER_METHOD_NAME);
        // The baseline moves on every notification; for example, at 5 a press up reads 6, sends
        // "+", and 6 becomes the baseline.
        currentVolume = volume;
    }
}
