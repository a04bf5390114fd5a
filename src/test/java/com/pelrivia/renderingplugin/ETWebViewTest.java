/*
 * Checks ETWebView against Robolectric's WebView shadow. Each case starts Unity, runs one render
 * event, builds view 5 and grabs its private WebView and client. The cases follow a page from
 * texture setup through base64 loading, the 200 ms load-finished delay, UI-thread drawing with one
 * Send(5, 1) per draw, and delayed destroy. They also cover link handling around the load and
 * touch blocking.
 */
package com.pelrivia.renderingplugin;

import static com.pelrivia.example.UnityExample.field;
import static com.pelrivia.example.UnityExample.idle;
import static com.pelrivia.example.UnityExample.idleFor;
import static com.pelrivia.example.UnityExample.linkRequest;
import static com.pelrivia.example.UnityExample.received;
import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView.LoadData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ETWebViewTest {
    private ETWebView web;
    private WebView view;
    private WebViewClient client;

    @Before
    public void create() throws Exception {
        startUnity();
        // This render event runs before the view exists, so the view's texture is only served by
        // the next one.
        Renderer.onRenderEvent();
        web = new ETWebView(5, 300, 250);
        view = (WebView) field(web, "webView");
        client = shadowOf(view).getWebViewClient();
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
    }

    @Test
    public void pageIsLoadedDrawnIntoTheTextureAndDestroyed() throws Exception {
        Renderer.onRenderEvent();
        // The texture is nonzero and event 0 is logged only after this render event.
        assertNotEquals(0, web.getTextureId());
        assertEquals(Arrays.asList("Send(5, 0, none)"), received());

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        web.loadHtml("<p>100% #1</p>");
        LoadData data = shadowOf(view).getLastLoadData();
        // The HTML goes in as base64, so the % and # in the sample arrive unchanged instead of
        // being read as URL syntax.
        assertEquals("base64", data.encoding);
        assertEquals("<p>100% #1</p>", new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        idleFor(199);
        assertFalse(received().contains("Send(5, 2, none)"));
        // Event 2 is not there at 199 ms but is at 200 ms.
        idleFor(1);
        assertTrue(received().contains("Send(5, 2, none)"));

        Thread[] drawnOn = new Thread[1];
        // The child view records which thread draws it, so the test can tell that draw() renders
        // the page on the calling thread.
        View page = new View(view.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn[0] = Thread.currentThread();
            }
        };
        page.layout(0, 0, 10, 10);
        view.addView(page);
        web.draw();
        web.draw();
        assertSame("the page is drawn on the UI thread", Thread.currentThread(), drawnOn[0]);
        idle();
        Renderer.onRenderEvent();
        idle();
        // After the UI thread and one render event have run, both draws are reported: two Send(5,
        // 1) messages.
        assertEquals(2, Collections.frequency(received(), "Send(5, 1, none)"));

        web.destroy();
        // destroy() drops the surface at once, but the WebView is destroyed only 200 ms later.
        assertNull(web.getSurface());
        idleFor(199);
        assertFalse(shadowOf(view).wasDestroyCalled());
        idleFor(1);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void linkAfterTheLoadIsCancelledAndSentOnceAsClickThrough() {
        web.loadUrl("http://page.test/");
        // While the page is loading, a navigation returns false and the WebView follows it.
        assertFalse("a redirect during the load proceeds", client.shouldOverrideUrlLoading(view, linkRequest("http://redirect.test/")));
        idleFor(200);
        web.touch();
        idle();

        // After the load and touch(), a link is overridden. The second call, through the String
        // overload for the same link, is also overridden but adds no event: the link is sent once
        // as event 3 and then forgotten.
        assertTrue(client.shouldOverrideUrlLoading(view, linkRequest("http://link.test/")));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://link.test/"));
        assertEquals(Arrays.asList("Send(5, 2, none)", "Send(5, 3, ClickThroughArgs{Url=http://link.test/})",
                "Forget(ClickThroughArgs{Url=http://link.test/})"), received());
    }

    @Test
    public void screenTouchesNeverReachThePage() {
        // false means the view consumed no touch delivered to it.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }
}
