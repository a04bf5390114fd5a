/*
 * A dialog that hides the status and navigation bars while it is shown and hands the back key to
 * an IBackButtonHandler. On show and on each focus change, it saves the activity's current system
 * UI flags and applies immersive full-screen flags to its own window. onStop writes the last saved
 * flags back to the activity's window.
 */
package com.pelrivia.webview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.pelrivia.utils.Unity;

public class FullscreenDialog extends Dialog{

	public FullscreenDialog(@NonNull Context context, int themeResId, int eventHandlerId, IBackButtonHandler backButtonHandler) {
		super(context, themeResId);
		this.eventHandlerId = eventHandlerId;
		this.backButtonHandler = backButtonHandler;
	}

	@Override
    public void show() {
        super.show();
        setSystemUiVisibility();
    }
    
    private void setSystemUiVisibility() {
        final View decorView = getWindow().getDecorView();
        // The flags are read from the activity's window, not the dialog's, and are read again on
        // each call, so onStop restores the most recent reading.
        cachedUiOptions = Unity.getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int uiOptions = 
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        
        decorView.setSystemUiVisibility(uiOptions);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the flags again whenever focus changes, not only when the dialog is first shown.
        setSystemUiVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the handler runs and super is skipped. Every other key goes through
        // Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButtonHandler.OnBackButtonClicked();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

	@Override
	protected void onStop() {
		super.onStop();
		Unity.getActivity().getWindow().getDecorView().setSystemUiVisibility(cachedUiOptions);
	}

	IBackButtonHandler backButtonHandler;
    private int eventHandlerId;
    private int cachedUiOptions;
}
