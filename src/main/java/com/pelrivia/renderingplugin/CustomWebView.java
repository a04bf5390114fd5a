/*
 * A WebView whose normal touch dispatch is refused, so it only reacts to direct onTouchEvent
 * calls.
 */
package com.pelrivia.renderingplugin;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
