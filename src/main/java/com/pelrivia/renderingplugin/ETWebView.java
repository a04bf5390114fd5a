/*
 * Renders a WebView off-screen into the base class's external texture, and reports page loads and
 * clicked links to a listener by event code. Each WebView access is posted to the UI thread: the
 * constructor creates the view, loadUrl and loadHtml set isLoading and start a load, and draw()
 * paints the view into the Surface. While isLoading is true, navigations proceed inside the view.
 * Once the page has finished loading, every further navigation is cancelled and its URL is sent as
 * a click-through object. The only input comes from touch(), which taps the centre of the view.
 */
package com.pelrivia.renderingplugin;

import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

public class ETWebView extends ExternalTextureClass {
    /**
     * Event codes sent as the event id; 3 is always paired with a ClickThroughArgs object.
     */
    private final int TEXTURE_CREATED_EVENT = 0;
    private final int TEXTURE_UPDATED_EVENT = 1;
    private final int PAGE_LOADED_EVENT = 2;
    private final int CLICK_THROUGH_EVENT = 3;
    private final int ERROR_EVENT = -1;

    /**
     * Type and field names of the object created on the Unity side to carry a clicked URL.
     */
    private final String CLICK_THROUGH_TYPE_NAME = "ClickThroughArgs";
    private final String URL_FIELD_NAME = "Url";

    private WebView webView;
    /**
     * True from the start of a load until 200 ms after onPageFinished; this flag decides whether a
     * navigation loads in place or is reported as a click.
     */
    private boolean isLoading;



    public ETWebView(final int listenerId, final int width, final int height) {
        super(listenerId);

        // webView stays null until this UI-thread task has run.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView = createWebView(width, height);
            }
        });
    }

    private WebView createWebView(int width, int height) {
        // Laid out by hand to width x height, because nothing here adds the view to a window that
        // would measure it.
        WebView webView = new CustomWebView(UnityPlayer.currentActivity);
        webView.layout(0, 0, width, height);
        webView.setDrawingCacheEnabled(true);
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Pages served over HTTPS may not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(getWebViewClient());
        return webView;
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The Handler is created in a UI-thread callback, so its task runs there. For 200
                // ms after the page finishes, isLoading stays true and navigations still load in
                // the view; PAGE_LOADED_EVENT is delayed by the same amount.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isLoading = false;
                        LOG.debug("onPageFinished()");
                        Messanger.send(getListenerId(), PAGE_LOADED_EVENT);
                    }
                }, 200);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LOG.debug("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) A");
                if (isLoading) {
                    LOG.debug("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) B");
                    return false;
                }

                LOG.debug("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) C");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LOG.debug("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) D");
                    UnityObject data = UnityObject.create(CLICK_THROUGH_TYPE_NAME);
                    data.setString(URL_FIELD_NAME, request.getUrl().toString());
                    // sendAndForget releases the native object after it has been sent.
                    Messanger.sendAndForget(getListenerId(), CLICK_THROUGH_EVENT, data);
                }

                LOG.debug("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) E");
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.debug("shouldOverrideUrlLoading(WebView view, String url) A");
                if (isLoading) {
                    LOG.debug("shouldOverrideUrlLoading(WebView view, String url) B");
                    return false;
                }

                LOG.debug("shouldOverrideUrlLoading(WebView view, String url) C");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    UnityObject data = UnityObject.create(CLICK_THROUGH_TYPE_NAME);
                    data.setString(URL_FIELD_NAME, url);
                    Messanger.sendAndForget(getListenerId(), CLICK_THROUGH_EVENT, data);
                    LOG.debug("shouldOverrideUrlLoading(WebView view, String url) D");
                }
                LOG.debug("shouldOverrideUrlLoading(WebView view, String url) E");
                return true;
            }
        };
    }

    @Override
    protected void onSurfaceCreated() {
        LOG.debug("onSurfaceCreated()");
        // The buffer is sized to the view's laid-out size, so the canvas that draw() paints on
        // matches the view.
        getSurfaceTexture().setDefaultBufferSize(webView.getWidth(), webView.getHeight());
        // Each frame posted by draw() reaches onFrameAvailable and queues a texture update.
        getSurfaceTexture().setOnFrameAvailableListener(this);

        Messanger.send(getListenerId(), TEXTURE_CREATED_EVENT);
    }

    @Override
    protected void onSurfaceUpdated() {
        Messanger.send(getListenerId(), TEXTURE_UPDATED_EVENT);
    }


    public void loadUrl(final String url) {
        LOG.debug("loadUrl()");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoading is set in the same UI-thread task that starts the load, so navigations
                // made by that load are not treated as clicks.
                isLoading = true;
                webView.loadUrl(url);
            }
        });
    }

    public void loadHtml(final String data) {
        LOG.debug("loadHtml()");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                // The HTML is encoded as UTF-8 bytes, Base64-encoded and loaded with the "base64"
                // encoding, so characters such as '#' or '%' in the markup are not read as URL
                // syntax.
                webView.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
            }
        });
    }


    /**
     * Each call draws on the UI thread, one after another. Posting the canvas produces a frame,
     * which triggers onFrameAvailable and a texture update.
     */
    public void draw() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null dirty rectangle locks the whole surface, and the view paints at its own
                // laid-out size.
                Canvas canvas = getSurface().lockCanvas(null);
                webView.draw(canvas);
                getSurface().unlockCanvasAndPost(canvas);
            }
        });
    }

    public void touch() {
        LOG.debug("touch()");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single tap: DOWN and UP share downTime, and both carry an eventTime 100 ms
                // later. For example, a 1000x600 view is tapped at (500, 300).
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = webView.getWidth() * .5f;
                float y = webView.getHeight() * .5f;

                webView.onTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
                webView.onTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0));
            }
        });
    }

    @Override
    public void destroy() {
        // The base surfaces are released right away; the WebView itself is torn down on the UI
        // thread 200 ms later.
        super.destroy();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A second destroy() finds webView already null and only logs.
                        if (webView == null) {
                            LOG.debug("webView == null");
                        }
                        else {
                            // Any load still in progress is stopped before the view is destroyed.
                            if (isLoading)
                                webView.stopLoading();
                            webView.destroy();
                            webView = null;
                        }
                    }
                }, 200);
            }
        });
    }
}
