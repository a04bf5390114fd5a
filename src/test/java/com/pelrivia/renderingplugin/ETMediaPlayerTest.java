/*
 * Plays ETMediaPlayer through the cache proxy on Robolectric's MediaPlayer. A create listener
 * captures each underlying MediaPlayer so its shadow's state and volume can be checked after
 * prepare, play, an activity pause and destroy. The second case leaves the proxy URL unregistered,
 * so the player fails to open it and reports event -1 instead of 2.
 */
package com.pelrivia.renderingplugin;

import static com.pelrivia.example.UnityExample.field;
import static com.pelrivia.example.UnityExample.idle;
import static com.pelrivia.example.UnityExample.received;
import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.danikula.videocache.HttpProxyCacheServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ETMediaPlayerTest {
    private final String url = "http://video.test/clip.mp4";
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<UnityPlayerActivity> unity;

    @Before
    public void start() {
        unity = startUnity();
        Renderer.onRenderEvent();
        // Catches every MediaPlayer the plug-in builds, whenever it builds it, so players.get(0)
        // is the one behind ETMediaPlayer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void videoPlaysThroughTheCacheProxyAndPausesWithUnity() throws Exception {
        ETMediaPlayer player = new ETMediaPlayer(3, url);
        String proxyUrl = ((HttpProxyCacheServer) field(ETMediaPlayer.class, "proxy")).getProxyUrl(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Renderer.onRenderEvent();
        player.prepare();
        idle();
        // Event 0 after the render event, then 2 once prepared, and nothing else.
        assertEquals(Arrays.asList("Send(3, 0, none)", "Send(3, 2, none)"), received());
        ShadowMediaPlayer shadow = shadowOf(players.get(0));
        assertTrue(players.get(0).isLooping());
        // The player loops and starts silent: left volume 0.
        assertEquals(0f, shadow.getLeftVolume(), 0f);

        player.play();
        // A second play() while started keeps the state at STARTED.
        player.play();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Pausing the activity alone pauses the player.
        unity.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        player.play();
        player.destroy();
        // destroy() after play() leaves the underlying player released, in END.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void sourceThePlayerCannotOpenSendsError() {
        ETMediaPlayer player = new ETMediaPlayer(4, url);
        Renderer.onRenderEvent();
        // No media info is registered for this proxy URL, so the shadow fails prepare; error -1 is
        // sent and 2 never is.
        player.prepare();
        idle();
        assertTrue(received().contains("Send(4, -1, none)"));
        assertFalse(received().contains("Send(4, 2, none)"));
    }
}
