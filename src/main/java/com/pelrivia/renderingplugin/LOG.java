/*
 * Static helpers that write messages to the Android log at info, debug, warn or error level,
 * always under the tag "Unity".
 */
package com.pelrivia.renderingplugin;

import android.util.Log;

public class LOG {

    public static void info(String message) {
        Log.i("Unity", message);
    }

    public static void debug(String message) {
        Log.d("Unity", message);
    }

    public static void warn(String message) {
        Log.w("Unity", message);
    }

    public static void warn(String message, Object... o) {
        Log.w("Unity", message);
    }

    public static void error(String message, Object... o) {
        Log.e("Unity", message);
    }
    public static void error(String message) {
        Log.e("Unity", message);
    }



}
