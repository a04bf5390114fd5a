/*
 * One callback per Back key press; it takes and returns nothing.
 */
package com.pelrivia.webview;

/**
 * Told by FullscreenDialog when the Back key is pressed.
 */
public interface IBackButtonHandler {
    void OnBackButtonClicked();
}
