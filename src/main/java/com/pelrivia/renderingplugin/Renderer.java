/*
 * Holds two static queues of work added from any thread, drained by onRenderEvent on the thread
 * that calls it, with texture requests first. runExternalTexturesCreation generates one texture
 * per pending request, creates it, and hands its id to that request.
 */
package com.pelrivia.renderingplugin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Renderer {
    private static Queue<Runnable> queueRunnable =  new ConcurrentLinkedQueue<Runnable>();
    private static Queue<ExternalTextureRunnable> queueETRunnable =  new ConcurrentLinkedQueue<ExternalTextureRunnable>();

    public static void onRenderEvent() {
        if (!queueETRunnable.isEmpty())
            runExternalTexturesCreation();
        if (!queueRunnable.isEmpty())
            runRunnables();
    }

    private static void runExternalTexturesCreation() {
        // The count is taken first, so requests added during the drain wait for the next call. For
        // example, 3 pending requests get 3 ids, and the i-th id goes to the i-th request polled.
        int count = queueETRunnable.size();
        int[] textures = GLUtil.generateExternalTextures(count);

        for (int i = 0; i < count; i ++) {
            GLUtil.createExternalTexture(textures[i]);
            queueETRunnable.poll().run(textures[i]);
        }

    }
    private static void runRunnables() {
        int count = queueRunnable.size();
        for (int i = 0; i < count; i ++) {
            queueRunnable.poll().run();
        }
    }

    public static void requestExternalTexture(ExternalTextureRunnable runnable) {
        queueETRunnable.add(runnable);
    }
    public static void runOnRenderingThread(Runnable runnable) {
        queueRunnable.add(runnable);
    }
}
