/*
 * Shows a web page in a fullscreen dialog over the Unity activity and reports what happens to it
 * as JSON NativeEventArgs messages sent through Unity.sendMessage, each tagged with the
 * EventHandlerId passed to OpenUrl. OpenUrl builds the fragment, stores it in the static Instance
 * and shows it; Android then calls onCreateDialog and onCreateView, which build the WebView and
 * load the URL. Public setters post their WebView work to the UI thread with runOnUiThread. A
 * WebViewClient turns page errors, finished loads and special query strings into events or
 * closing, and close or onPause dismisses the dialog, after which onDestroy sends the final result
 * code and destroys the WebView.
 */
package com.pelrivia.webview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pelrivia.utils.JsonParser;
import com.pelrivia.utils.NativeEventArgs;
import com.pelrivia.utils.Unity;
import com.pelrivia.utils.UnityController;

public class WebViewDialogFragment extends DialogFragment implements IBackButtonHandler {

    private final String WEB_VIEW_TAG = "WebViewDialogFragment";

    private WebView webView;
    /**
     * Result code sent in onDestroy: OpenUrl sets it to 3, and onPageDone changes it to 2 before
     * closing.
     */
    private int webViewResult;
    private ImageButton pageBackButton;
    private ImageButton pageForwardButton;
    /**
     * Written by setPageNavigationEnabled before it posts to the UI thread; checkPageButtons does
     * nothing while it is false.
     */
    private boolean isPageNavigationEnabled;

    public static WebViewDialogFragment GetInstance() {
        return Instance;
    }

    /**
     * Holds the fragment most recently made by OpenUrl; the WebViewClient callbacks call onError,
     * onPageFinished, onPageClose and onPageDone on this field rather than on the enclosing
     * fragment, so they reach whichever fragment OpenUrl made last.
     */
    private static WebViewDialogFragment Instance;

    /**
     * Precondition: the arguments Bundle set by OpenUrl must be present, since getInt is called on
     * it directly.
     */
    private int getEventHandlerId(){
        return getArguments().getInt("EventHandlerId");
    }

    /**
     * Pairs with close, which unmutes through the same UnityController.
     */
    public void mute() {
        UnityController.getInstance().mute();
    }

    public void setScrollEnabled(final boolean isEnabled) {
        // WebView methods must run on the UI thread, so the change is posted to the Unity
        // activity; this and the other posting setters need onCreateView to have set webView
        // first.
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVerticalScrollBarEnabled(isEnabled);
                webView.setHorizontalScrollBarEnabled(isEnabled);
            }
        });
    }

    public void setZoomEnabled(final boolean isEnabled) {
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(isEnabled);
                webSettings.setSupportZoom(isEnabled);
            }
        });
    }

    public void setPageNavigationEnabled(final boolean isEnabled) {

        // Set before posting so that checkPageButtons, run inside the runnable and later by
        // onPageFinished, sees the new value.
        this.isPageNavigationEnabled = isEnabled;
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // INVISIBLE rather than GONE keeps the buttons' space in the layout.
                int visibility = isPageNavigationEnabled ? View.VISIBLE : View.INVISIBLE;

                pageBackButton.setVisibility(visibility);
                pageForwardButton.setVisibility(visibility);

                // toggle buttons
                checkPageButtons();
            }
        });
    }


    /**
     * Each call replaces Instance with a new fragment; the URL is only stored here and is loaded
     * in onCreateView once the dialog is shown. Example: OpenUrl(7, url) makes every later event
     * carry handler id 7, and if the page never sends videoDone the dialog reports result 3 when
     * destroyed.
     */
    public static WebViewDialogFragment OpenUrl(int eventHandlerId, String url) {
        Instance = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("EventHandlerId", eventHandlerId);
        args.putString("url", url);
        Instance.setArguments(args);
        Instance.webViewResult = 3;
        Instance.isPageNavigationEnabled = false;
        FragmentTransaction fragmentTransaction = Unity.getActivity().getFragmentManager().beginTransaction();
        Instance.show(fragmentTransaction, Instance.WEB_VIEW_TAG);
        return Instance;
    }

    public void loadURL(final String url) {
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Unmutes first, then dismisses without needing saved state, so it also works from onPause;
     * the dismissal leads to onDestroy, which sends webViewResult.
     */
    public void close() {
        UnityController.getInstance().unmute();
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FullscreenDialog dialog;
        // Prefers the theme declared for the app in its package info; any exception there, such as
        // the package lookup failing, falls back to web_view_theme.
        try {
            String curPackage = Unity.getActivity().getPackageName();
            PackageInfo packageInfo = Unity.getActivity().getPackageManager().getPackageInfo(curPackage, PackageManager.GET_META_DATA);
            int curTheme = packageInfo.applicationInfo.theme;

            dialog = createDialog(curTheme, this.getEventHandlerId());
        } catch (Exception ex) {
            dialog = createDialog(R.style.web_view_theme, this.getEventHandlerId());
        }

        return dialog;
    }

    private FullscreenDialog createDialog(int theme, int eventHandlerId) {

        return new FullscreenDialog(getActivity(), theme, eventHandlerId, this);
    }

    /**
     * With history, back steps the WebView back and refreshes the arrow buttons; at the first page
     * it sends event 4 and closes, so the host then also gets the result code from onDestroy.
     */
    @Override
    public void OnBackButtonClicked() {

        // navigate back if page navigation is possible
        if (webView.canGoBack())
        {
            onPageBack();
            checkPageButtons();
        }
        else
        {
            try {
                int eventHandlerId = getArguments().getInt("EventHandlerId");
                NativeEventArgs args = new NativeEventArgs(eventHandlerId, 4);
                Unity.sendMessage(JsonParser.toJson(args));
                close();
            }catch(Exception E){
                Log.e("Unity",E.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The message and the destroy are posted so they run on the UI thread; the event reports
        // webViewResult, for example 2 after videoDone and 3 otherwise.
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendMessage(new NativeEventArgs(getEventHandlerId(), webViewResult));
                webView.destroy();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also sets web_view_theme as the fragment style, while onCreateDialog builds its own
        // dialog with the theme it picks.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.web_view_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stretches the dialog window over the whole screen and turns on hardware acceleration for
        // it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Prevent dialog close on back press button
        setCancelable(false);

        View view = inflater.inflate(R.layout.web_view_layout, container, false);

        // set up buttons
        initButtons(view);

        // set up web view
        webView = view.findViewById(R.id.pelrivia_web_view);
        webView.setWebViewClient(getWebViewClient());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Every open starts with an empty cache, disk files included.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();

        // File and content access and universal file URL access are off, while JavaScript and DOM
        // storage stay on for the page; media may autoplay without a tap, and HTTP content is
        // never loaded into an HTTPS page.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Loads the URL given to OpenUrl.
        loadURL(getArguments().getString("url"));
        setTouchListener();
        return view;
    }

    private void setTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Each touch reapplies the hidden navigation and fullscreen flags; returning false
                // lets the WebView still handle the touch itself.
                WebViewDialogFragment.this.webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                return false;
            }
        });

    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // An error of the page itself sends one event 0 with its description; failed
                // subresources such as images send nothing.
                if (request.isForMainFrame())
                    WebViewDialogFragment.Instance.onError(error.getDescription().toString());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning true cancels the navigation; URLs the custom check does not claim fall
                // through to the default handling.
                boolean stopLoading = customShouldOverrideUrlLoading(view, url);
                if (!stopLoading)
                    stopLoading = super.shouldOverrideUrlLoading(view, request);
                return stopLoading;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Same check for the String-based form of the callback.
                boolean stopLoading = customShouldOverrideUrlLoading(view, url);
                if (!stopLoading)
                    stopLoading = super.shouldOverrideUrlLoading(view, url);
                return stopLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports event 1 and refreshes the arrow buttons after each finished page.
                WebViewDialogFragment.Instance.onPageFinished();
            }


            protected boolean customShouldOverrideUrlLoading(WebView view, String url) {
                // Only the text between the first and second '?' is compared. Example: a URL
                // ending in ?closePage closes the dialog, one ending in ?videoDone sets result 2
                // and closes, but one ending in ?closePage&x=1 matches neither and loads as usual.
                String[] splitted = url.split("\\?");
                if(splitted.length > 1) {
                    String possibleEvent = splitted[1];
                    switch (possibleEvent) {
                        case "closePage":
                            WebViewDialogFragment.Instance.onPageClose();
                            return true;
                        case "videoDone":
                            WebViewDialogFragment.Instance.onPageDone();
                            return true;
                    }
                }
                if (url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        // No app here opens market links; the page stays as it is.
                    }
                    return true;
                }
                return false;
            }
        };
    }


    ///
    /// buttons
    ///
    private void initButtons(View parent)
    {
        // close button
        ImageButton closeButton = parent.findViewById(R.id.pelrivia_web_view_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // page back button
        pageBackButton = parent.findViewById(R.id.pelrivia_web_view_back_page);
        pageBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageBack();
            }
        });
        // Both arrows start hidden until setPageNavigationEnabled(true) shows them.
        pageBackButton.setVisibility(View.INVISIBLE);

        // page forward button
        pageForwardButton = parent.findViewById(R.id.pelrivia_web_view_forward_page);
        pageForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageForward();
            }
        });
        pageForwardButton.setVisibility(View.INVISIBLE);
    }

    private void onPageBack()
    {
        // disabled until checkPageButtons runs again
        setButtonEnabled(pageBackButton, false);
        // The click path does not call checkPageButtons itself; onPageFinished enables the arrows
        // again once the page has loaded.
        webView.goBack();
    }

    private void onPageForward()
    {
        // disabled until checkPageButtons runs again
        setButtonEnabled(pageForwardButton, false);
        webView.goForward();
    }

    private void checkPageButtons()
    {
        // While navigation is disabled the buttons keep whatever state they had.
        if (isPageNavigationEnabled) {
            setButtonEnabled(pageBackButton, webView.canGoBack());
            setButtonEnabled(pageForwardButton, webView.canGoForward());
        }
    }

    private void setButtonEnabled(ImageButton button, boolean isEnabled)
    {
        button.setEnabled(isEnabled);

        // Disabled arrows are drawn at half opacity.
        button.setAlpha(isEnabled ? 1f : 0.5f);
    }

    public void setVisibility(final int visibility) {

        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes 0, 1 and 2 map to VISIBLE, INVISIBLE and GONE; any other value changes
                // nothing.
                switch(visibility) {
                    case 0:
                        webView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        webView.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        webView.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    @Override
    public void onPause(){
        super.onPause();
        // Any pause, such as the app going to the background, closes the dialog and so ends the
        // session with its result code.
        close();
    }

    public void onError(String cause) {
        // Event 0 carries the error description as a third argument.
        SendMessage(new NativeEventArgs(getEventHandlerId(), 0, cause));
    }

    public void onPageFinished() {
        SendMessage(new NativeEventArgs(getEventHandlerId(), 1));
        checkPageButtons();
    }

    public void onPageDone() {
        // Set before close so that onDestroy reports 2 instead of 3.
        this.webViewResult = 2;
        close();
    }

    public void onPageClose() {
        close();
    }

    private void SendMessage(NativeEventArgs args) {
        // Serialization and send failures are caught and logged instead of reaching the caller.
        try {
            Unity.sendMessage(JsonParser.toJson(args));
        } catch (Exception E) {
            Log.e("Unity",E.getMessage());
        }
    }
}
