package com.pelrivia.renderingplugin;

import static com.pelrivia.example.UnityExample.field;
import static com.pelrivia.example.UnityExample.idle;
import static com.pelrivia.example.UnityExample.idleFor;
import static com.pelrivia.example.UnityExample.linkRequest;
import static com.pelrivia.example.UnityExample.pumpUntilReceived;
import static com.pelrivia.example.UnityExample.received;
import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ETWebViewTest {
    private ETWebView web;
    private WebView view;
    private WebViewClient client;

    @Before
    public void create() throws Exception {
        startUnity();
        Renderer.onRenderEvent();
        web = new ETWebView(5, 300, 250);
        view = (WebView) field(web, "webView");
        client = shadowOf(view).getWebViewClient();
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
    }

    @Test
    public void pageIsLoadedDrawnIntoTheTextureAndDestroyed() throws Exception {
        Renderer.onRenderEvent();
        assertNotEquals(0, web.getTextureId());
        assertEquals(Arrays.asList("Send(5, 0, none)"), received());

        web.loadHtml("<p>page</p>");
        idleFor(199);
        assertFalse(received().contains("Send(5, 2, none)"));
        idleFor(1);
        assertTrue(received().contains("Send(5, 2, none)"));

        web.draw();
        pumpUntilReceived("Send(5, 1, none)");
        assertTrue(received().contains("Send(5, 1, none)"));

        web.destroy();
        assertNull(web.getSurface());
        idleFor(199);
        assertFalse(shadowOf(view).wasDestroyCalled());
        idleFor(1);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void linkAfterTheLoadIsCancelledAndSentOnceAsClickThrough() {
        web.loadUrl("http://page.test/");
        assertFalse("a redirect during the load proceeds", client.shouldOverrideUrlLoading(view, linkRequest("http://redirect.test/")));
        idleFor(200);
        web.touch();
        idle();

        assertTrue(client.shouldOverrideUrlLoading(view, linkRequest("http://link.test/")));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://link.test/"));
        assertEquals(Arrays.asList("Send(5, 2, none)", "Send(5, 3, ClickThroughArgs{Url=http://link.test/})",
                "Forget(ClickThroughArgs{Url=http://link.test/})"), received());
    }

    @Test
    public void screenTouchesNeverReachThePage() {
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }
}
