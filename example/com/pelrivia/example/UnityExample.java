/*
 * Drives the plug-in end to end on Robolectric. A local HTTP server supplies the video bytes, and
 * UnityPlayerActivity is set up with a named receiver. The dialog web view, the texture web view,
 * the media player and the audio controls are then exercised in turn. Between steps, step() prints
 * the Unity messages logged since the previous step, tracked by the printed counter into the
 * shared log. The helpers below are public and static so the tests reuse them to start Unity, read
 * messages, pump the looper and render thread, and reach private plug-in fields.
 */
package com.pelrivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.pelrivia.renderingplugin.ETMediaPlayer;
import com.pelrivia.renderingplugin.ETWebView;
import com.pelrivia.renderingplugin.Renderer;
import com.pelrivia.utils.Unity;
import com.pelrivia.utils.UnityController;
import com.pelrivia.utils.VolumeKeyListener;
import com.pelrivia.webview.R;
import com.pelrivia.webview.WebViewDialogFragment;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does Unity's part and no more. It starts UnityPlayerActivity, sets the receiver
 * object, calls the plug-in as Unity's scripts do and pumps Renderer.onRenderEvent() as Unity's
 * render thread does. Robolectric has no browser engine or video decoder, so this plays their part:
 * the WebView's own client hears the page finish and the link, and the media is read through the
 * cache proxy and registered with Robolectric's MediaPlayer. It prints each message Unity receives.
 * Not a test; run it with: mvn -q test -Dtest=UnityExample [-Dpage.url=.. -Dhtml=.. -Dvideo.url=..]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Index into received() of the first message not yet printed. step() advances it, so each
     * message prints once even though received() rebuilds the whole list on every call.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Only /video.mp4 has a handler here. The page and landing URLs are only strings handed to
        // the WebViews, which fetch nothing in this run.
        HttpServer server = serve("/video.mp4", new byte[64 * 1024]);
        // serve binds port 0 so the system picks a free port; the real port is read back here and
        // every default URL is built from it.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String pageUrl = System.getProperty("page.url", base + "/page.html");
        String html = System.getProperty("html", "<html><body><a href=\"" + base + "/landing.html\">Open</a></body></html>");
        String videoUrl = System.getProperty("video.url", base + "/video.mp4");

        // The activity is taken out of the controller because the audio and content-resolver steps
        // below need it.
        UnityPlayerActivity activity = startUnity().get();

        step("WebViewDialogFragment.OpenUrl(1, " + pageUrl + "), the page finishes, close()");
        WebViewDialogFragment dialog = WebViewDialogFragment.OpenUrl(1, pageUrl);
        // The dialog and its WebView are looked up only after the main looper has run the work
        // OpenUrl queued.
        idle();
        WebView dialogView = dialog.getDialog().findViewById(R.id.pelrivia_web_view);
        // No engine loads the page, so the client's onPageFinished is called by hand with the URL
        // the shadow recorded; WebViewDialogFragmentTest shows this yields event 1.
        shadowOf(dialogView).getWebViewClient().onPageFinished(dialogView, shadowOf(dialogView).getLastLoadedUrl());
        dialog.close();
        idle();

        // Takes the first double-quoted href value. If the html has none, the link falls back to
        // pageUrl; the default html gives base + "/landing.html".
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        String linkUrl = link.find() ? link.group(1) : pageUrl;
        step("ETWebView(2, 300, 250), loadHtml, touch() and the link " + linkUrl + ", draw(), destroy()");
        ETWebView web = new ETWebView(2, 300, 250);
        // The render event after construction gives the view its texture; ETWebViewTest shows this
        // is when Send(id, 0, none) is logged.
        Renderer.onRenderEvent();
        WebView view = (WebView) field(web, "webView");
        // Makes the shadow run the client's page-load callbacks on every load, so loadHtml below
        // reaches the client's load handling.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        web.loadHtml(html);
        // ETWebViewTest shows the load-finished event 2 arrives exactly 200 ms after loading and
        // not at 199, so less time here would miss it.
        idleFor(200);
        web.touch();
        // After touch() and a finished load, ETWebViewTest shows the link is overridden and sent
        // once as event 3 with ClickThroughArgs.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, linkRequest(linkUrl));
        web.draw();
        // The draw crosses threads, so the UI looper and render thread are pumped until Send(2, 1,
        // none), the per-draw event, is logged.
        pumpUntilReceived("Send(2, 1, none)");
        web.destroy();
        // The WebView itself is destroyed 200 ms after destroy(), as ETWebViewTest shows.
        idleFor(200);

        step("ETMediaPlayer(3, " + videoUrl + "): prepare(), play(), pause(), destroy()");
        ETMediaPlayer player = new ETMediaPlayer(3, videoUrl);
        Renderer.onRenderEvent();
        // proxy is static, so field() is given the Class. getProxyUrl returns the local URL the
        // player opens in place of videoUrl.
        String proxyUrl = ((HttpProxyCacheServer) field(ETMediaPlayer.class, "proxy")).getProxyUrl(videoUrl);
        // Reading the 64 KiB through the proxy makes it fetch from the origin server, as a real
        // decoder's reads would.
        System.out.println("  (decoder) read " + read(proxyUrl).length + " bytes through " + proxyUrl);
        // Robolectric's MediaPlayer only prepares registered sources. Registering the proxy URL,
        // not the origin one, is what lets prepare succeed; ETMediaPlayerTest shows an
        // unregistered source sends -1. MediaInfo(1000, 0) is a 1000 ms duration with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.prepare();
        idle();
        player.play();
        player.pause();
        player.destroy();
        Renderer.onRenderEvent();

        step("UnityController mute() and unmute(), VolumeKeyListener and a music volume rise");
        UnityController.getInstance().mute();
        // UnityTest shows these log nativeMuteMasterAudio(true) and then (false).
        UnityController.getInstance().unmute();
        VolumeKeyListener.Create();
        idle();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
        // The change is announced by hand through the content resolver. UnityTest shows the
        // listener answers that notice by comparing the music volume, sending + for this rise.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        // A null title flushes the last messages without printing a new heading.
        step(null);
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Prints what Unity received since the last step, then the next step's title. */
    private void step(String title) {
        List<String> messages = received();
        for (; printed < messages.size(); printed++)
            System.out.println("  Unity received: " + messages.get(printed));
        if (title != null)
            System.out.println(title);
    }

    /** An origin server on this machine that serves bytes at path. */
    public static HttpServer serve(String path, final byte[] bytes) throws IOException {
        // Port 0 lets the system choose; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // createContext matches by prefix, so any request under path gets 200 and the whole array,
        // whatever its method or Range header.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static byte[] read(String url) throws IOException {
        // Reads the entire body into memory; an HTTP error status or a dead server surfaces as an
        // IOException.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts the activity Unity runs in and names the object that receives Unity.sendMessage. */
    public static ActivityController<UnityPlayerActivity> startUnity() {
        // setup() runs the activity through create, start and resume. The receiver name is set
        // afterwards; UnityTest shows messages sent while it is null are dropped.
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Unity.setUnityReceiverObjectName("NativeReceiver");
        return unity;
    }

    /** What Unity received, in order, as the Unity stand-in logs it. */
    public static List<String> received() {
        List<String> messages = new ArrayList<>();
        // Builds a fresh list on every call from the log tag UnityPlayer writes to, so callers see
        // all messages, not just new ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG))
            messages.add(item.msg);
        return messages;
    }

    /** Pumps the render thread and the UI thread, as Unity's frames do, until message arrives. */
    public static void pumpUntilReceived(String message) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep, about 2 s. It returns silently if the message never
        // arrives, so callers must check received() themselves when that matters.
        for (int i = 0; i < 200 && !received().contains(message); i++) {
            Thread.sleep(10);
            // The sleep lets the other thread work, idle runs what it posted to the UI thread, and
            // the render event serves the render queue.
            idle();
            Renderer.onRenderEvent();
        }
    }

    public static void idle() {
        // Runs only tasks already due on the paused main looper; idleFor also advances the clock,
        // so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Reads a private field of the plug-in's, where the browser engine or decoder would reach it. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // A Class owner means a static field, read with a null receiver. getDeclaredField searches
        // only that class, not its superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /** A main-frame navigation to url, as the browser engine hands it to the WebView's client. */
    public static WebResourceRequest linkRequest(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            // Reports a user-gestured, non-redirect GET on the main frame, the shape of a tapped
            // link.
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
