/*
 * Plays a video into the external texture that the base class creates, fetching it through a
 * shared caching HTTP proxy, and reports progress to a listener by event code. The constructor
 * swaps the URI for the proxy's URL and registers activity lifecycle callbacks. prepare() must
 * then be called to build the MediaPlayer and start asynchronous preparation. onPrepared records
 * the video size, sizes the SurfaceTexture buffer and routes decoded output to the Surface, so it
 * expects the surface to exist by then. destroy() undoes both registrations, releases the player
 * and queues texture deletion for the rendering thread.
 */
package com.pelrivia.renderingplugin;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ETMediaPlayer extends ExternalTextureClass implements MediaPlayer.OnPreparedListener, CacheListener, Application.ActivityLifecycleCallbacks {
    /**
     * Event codes passed to Messanger.send as the event id; -1 is sent only when prepare() fails.
     */
    private final int TEXTURE_CREATED_EVENT = 0;
    private final int TEXTURE_UPDATED_EVENT = 1;
    private final int MEDIA_PLAYER_PREPARED_EVENT = 2;
    private final int ERROR_EVENT = -1;

    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    private int width;
    private int height;
    private String uri;

    /**
     * One proxy shared by every player, built from the activity that is current when the class is
     * first loaded.
     */
    private static HttpProxyCacheServer proxy = new HttpProxyCacheServer(UnityPlayer.currentActivity);


    public ETMediaPlayer(int listenerId, String uri) {
        super(listenerId);

        LOG.debug("ETMediaPlayer(int listenerId, String uri)");

        // The listener is registered for the source URL before uri is replaced by the proxy URL,
        // which is what the MediaPlayer later reads.
        proxy.registerCacheListener(this, uri);
        this.uri = proxy.getProxyUrl(uri);

        // Registered on the application, so this player hears every activity's lifecycle, not only
        // Unity's.
        UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Zero until onPrepared has read the video size.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        LOG.debug("percentsAvailable: " + percentsAvailable);
    }
    @Override
    protected void onSurfaceCreated() {
        LOG.debug("onSurfaceCreated()");
        Messanger.send(getListenerId(), TEXTURE_CREATED_EVENT);
    }

    @Override
    protected void onSurfaceUpdated() {
        Messanger.send(getListenerId(), TEXTURE_UPDATED_EVENT);
    }


    /**
     * Each call builds a fresh MediaPlayer and starts asynchronous preparation, which ends in
     * onPrepared. Any exception during setup, such as a bad data source, is logged and reported as
     * ERROR_EVENT instead of being thrown.
     */
    public void prepare() {
        try {
            LOG.debug("prepare(A)");
            mediaPlayer = new MediaPlayer();
            LOG.debug("prepare(B)");
            mediaPlayer.setOnPreparedListener(this);
            LOG.debug("prepare(C)");
            mediaPlayer.setDataSource(uri);
            LOG.debug("prepare(D)");
            mediaPlayer.prepareAsync();
            LOG.debug("prepare(E)");
        }
        catch (Exception e) {
            LOG.error(e.toString());
            Messanger.send(getListenerId(), ERROR_EVENT);
        }
    }

    /**
     * Needs prepare() to have run first; the isPlaying flag makes a repeated call a logged no-op
     * instead of calling start() again.
     */
    public void play() {
        if (isPlaying) {
            LOG.debug("play() already playing");
        }
        else {
            LOG.debug("play()");
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    public void pause() {
        if (!isPlaying) {
            LOG.debug("pause() already paused");
        }
        else {
            LOG.debug("pause()");
            isPlaying = false;
            mediaPlayer.pause();
        }
    }

    /**
     * The parameter is the player that this listener was set on in prepare(), the same object as
     * the field.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LOG.debug("onPrepared()");
        width = mediaPlayer.getVideoWidth();
        height = mediaPlayer.getVideoHeight();

        // Playback repeats forever with both channels at volume zero.
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0F, 0F);
        // The buffer matches the video size, for example 1280x720, so frames are not scaled. Each
        // new frame then calls onFrameAvailable, which queues a texture update.
        getSurfaceTexture().setDefaultBufferSize(width, height);
        getSurfaceTexture().setOnFrameAvailableListener(this);

        mediaPlayer.setSurface(getSurface());

        Messanger.send(getListenerId(), MEDIA_PLAYER_PREPARED_EVENT);
    }

    @Override
    public void destroy() {
        LOG.debug("destroy(A)");
        // Releases the Surface and SurfaceTexture before the player is stopped.
        super.destroy();
        // a destroyed player must no longer react to activity pauses
        UnityPlayer.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        proxy.unregisterCacheListener(this);
        LOG.debug("destroy(B)");
        if (mediaPlayer != null) {
            LOG.debug("destroy(C)");
            // stop() is called only while the player reports that it is playing.
            if (mediaPlayer.isPlaying()) {
                LOG.debug("destroy(D)");
                mediaPlayer.stop();
            }
            LOG.debug("destroy(E)");
            mediaPlayer.release();
            LOG.debug("destroy(F)");
            // Clearing the field makes a second destroy() skip this block, so texture deletion is
            // queued only once.
            mediaPlayer = null;

            LOG.debug("destroy(G)");
            // Deletion runs at the next Renderer.onRenderEvent rather than here.
            Renderer.runOnRenderingThread(new ExternalTextureDeleter());
            LOG.debug("destroy(H)");
        }
        LOG.debug("destroy(I)");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only a pause of the Unity activity counts. Nothing restarts playback on resume, so
        // play() has to be called again.
        if (activity == UnityPlayer.currentActivity) {
            LOG.debug("onActivityPaused()");
            if (isPlaying)
                pause();
        }
    }
    /**
     * The remaining lifecycle callbacks exist only to satisfy the interface.
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
