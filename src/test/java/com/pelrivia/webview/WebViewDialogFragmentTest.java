/*
 * Opens the dialog for id 7 on a fresh Unity activity before each case, then drives its WebView
 * client, buttons and keys by hand. Results reach Unity as OnNativeEvent JSON with an EventId. The
 * cases show 1 for page finished, 0 with the error text, 2 for videoDone, 4 for Back with no
 * history, and 3 for the other closes. Other cases cover market links, the page-navigation
 * buttons, and immersive system UI flags, with the activity's flags put back when the dialog
 * stops.
 */
package com.pelrivia.webview;

import static com.pelrivia.example.UnityExample.idle;
import static com.pelrivia.example.UnityExample.linkRequest;
import static com.pelrivia.example.UnityExample.received;
import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {
    private final String url = "http://page.test/a.html";
    private ActivityController<UnityPlayerActivity> unity;
    private WebViewDialogFragment fragment;
    private Dialog dialog;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void open() {
        unity = startUnity();
        fragment = WebViewDialogFragment.OpenUrl(7, url);
        idle();
        dialog = fragment.getDialog();
        webView = dialog.findViewById(R.id.pelrivia_web_view);
        client = shadowOf(webView).getWebViewClient();
    }

    private static String event(int eventId) {
        // Field order EventId then Id, with Args left out while null, matches what the dialog's
        // events serialize to.
        return "UnitySendMessage(NativeReceiver, OnNativeEvent, {\"EventId\":" + eventId + ",\"Id\":7})";
    }

    private void pressBack() {
        // Only ACTION_DOWN is sent; the dialog acts on it without an ACTION_UP.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void dialogLoadsTheUrlReportsThePageAndClosesWithItsButton() {
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        client.onPageFinished(webView, url);
        // mute() logs mute true; closing then logs mute false before event 3, as the expected list
        // shows.
        fragment.mute();

        dialog.findViewById(R.id.pelrivia_web_view_close_btn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(event(1), "nativeMuteMasterAudio(true)", "nativeMuteMasterAudio(false)", event(3)), received());
    }

    @Test
    public void marketLinkOpensAViewIntentAndVideoDoneClosesWithResult2() {
        assertTrue(client.shouldOverrideUrlLoading(webView, linkRequest("market://details?id=game")));
        // The link goes to the system as an ACTION_VIEW intent, which the shadow records instead
        // of launching.
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=game", intent.getDataString());
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, as on a
        // device without an app store; the link is still consumed.
        shadowOf(unity.get().getApplication()).checkActivities(true);
        assertTrue("no app store: the link is dropped", client.shouldOverrideUrlLoading(webView, linkRequest("market://details?id=game")));
        // A query that is neither videoDone nor closePage loads normally.
        assertFalse(client.shouldOverrideUrlLoading(webView, linkRequest("http://page.test/b.html?x")));

        // videoDone is caught through the String overload too; it closes the dialog and sends
        // event 2 alone, with no event 3.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://page.test/end?videoDone"));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(event(2)), received());
    }

    @Test
    public void closePageLinkClosesWithResult3() {
        // closePage closes the dialog and sends only event 3.
        assertTrue(client.shouldOverrideUrlLoading(webView, linkRequest("http://page.test/end?closePage")));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(event(3)), received());
    }

    @Test
    public void loadErrorSendsItsTextAndActivityPauseCloses() {
        // The description becomes Args of event 0; the error code does not appear in the message.
        client.onReceivedError(webView, linkRequest(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // Pausing the activity closes the dialog, which then sends event 3.
        unity.pause();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("UnitySendMessage(NativeReceiver, OnNativeEvent, {\"EventId\":0,\"Id\":7,\"Args\":\"net::ERR_NAME_NOT_RESOLVED\"})",
                event(3)), received());
    }

    @Test
    public void backGoesBackInTheHistoryOrWithNoneSendsEvent4AndCloses() {
        shadowOf(webView).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // With history, Back calls goBack once and the dialog stays open.
        assertTrue(dialog.isShowing());

        shadowOf(webView).setCanGoBack(false);
        pressBack();
        assertFalse(dialog.isShowing());
        // With no history, Back sends event 4 and then closes with 3.
        assertEquals(Arrays.asList(event(4), event(3)), received());
    }

    @Test
    public void pageButtonsShowAndFollowTheHistory() {
        View back = dialog.findViewById(R.id.pelrivia_web_view_back_page);
        View forward = dialog.findViewById(R.id.pelrivia_web_view_forward_page);
        // Page buttons start hidden until navigation is enabled.
        assertEquals(View.INVISIBLE, back.getVisibility());
        shadowOf(webView).setCanGoBack(true);
        fragment.setPageNavigationEnabled(true);

        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertTrue(back.isEnabled());
        assertEquals(1f, back.getAlpha(), 0f);
        assertFalse(forward.isEnabled());
        // Each button is enabled by the history. Forward history is false by default, so forward
        // is disabled at alpha 0.5, while back is enabled at full alpha.
        assertEquals(0.5f, forward.getAlpha(), 0f);
    }

    @Test
    public void dialogIsImmersiveAndRestoresTheActivityFlagsOnStop() {
        View activityDecor = unity.get().getWindow().getDecorView();
        activityDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Gaining focus makes the dialog window immersive. Other bits may also be set, so only
        // these three are masked.
        dialog.onWindowFocusChanged(true);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, dialog.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        activityDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        fragment.close();
        idle();
        // Closing puts back LOW_PROFILE, the value the activity had before the dialog took focus,
        // overwriting the VISIBLE set just before the close.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activityDecor.getSystemUiVisibility());
    }
}
