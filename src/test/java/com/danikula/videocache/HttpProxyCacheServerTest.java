/*
 * Checks that HttpProxyCacheServer returns the origin's exact bytes and reports caching progress
 * up to 100 percent through a registered listener. It also checks that the proxy serves the same
 * bytes from its cache after the origin server has stopped.
 */
package com.danikula.videocache;

import static com.pelrivia.example.UnityExample.read;
import static com.pelrivia.example.UnityExample.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {

    @Test
    public void proxyStreamsTheSourceThroughAFileCacheAndServesItAgainFromThere() throws Exception {
        byte[] video = new byte[100000];
        // The seed gives the same 100000 varied bytes every run, so a mismatch cannot hide behind
        // uniform content.
        new Random(1).nextBytes(video);
        HttpServer origin = serve("/clip.mp4", video);
        String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/clip.mp4";

        HttpProxyCacheServer proxy = new HttpProxyCacheServer(RuntimeEnvironment.getApplication());
        // The listener is called on the proxy's own threads while this thread reads the list,
        // hence the copy-on-write list.
        List<Integer> percents = new CopyOnWriteArrayList<>();
        proxy.registerCacheListener((cacheFile, cachedUrl, percentsAvailable) -> percents.add(percentsAvailable), url);

        assertArrayEquals(video, read(proxy.getProxyUrl(url)));
        // the proxy tells 100 after the client may already have read the last byte
        for (int i = 0; i < 200 && !percents.contains(100); i++)
            Thread.sleep(10);
        // The last report must be 100, so progress ends complete.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        origin.stop(0);
        // With the origin stopped, this read can only succeed from the cached file.
        assertArrayEquals(video, read(proxy.getProxyUrl(url)));
    }
}
