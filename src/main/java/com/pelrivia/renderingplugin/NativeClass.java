/*
 * Holds the listener id, set once in the constructor and never changed, since nothing writes it
 * later.
 */
package com.pelrivia.renderingplugin;

/**
 * Base class for objects that Unity creates. The listener id addresses every event they send.
 */
public class NativeClass {
    private int listenerId;

    public int getListenerId() {
        return listenerId;
    }

    public NativeClass(int listenerId) {
        this.listenerId = listenerId;
    }
}
