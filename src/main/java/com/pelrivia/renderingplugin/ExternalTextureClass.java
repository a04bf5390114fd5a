/*
 * Base class for objects that draw into a GL external texture. The constructor queues a texture
 * request with Renderer. When that request is served, SurfaceCreator wraps the id in a
 * SurfaceTexture and a Surface and calls onSurfaceCreated on the UI thread. Each new frame queues
 * a SurfaceUpdater, which latches the frame with updateTexImage when Renderer drains its queue and
 * then calls onSurfaceUpdated on the UI thread. Deleting the texture is left to subclasses through
 * ExternalTextureDeleter.
 */
package com.pelrivia.renderingplugin;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

public class ExternalTextureClass extends NativeClass implements SurfaceTexture.OnFrameAvailableListener {
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    /**
     * volatile because destroy() and SurfaceCreator may run on different threads.
     */
    private volatile boolean destroyed;

    protected Surface getSurface() {
        return surface;
    }

    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    public int getTextureId() {
        return textureId;
    }

    public ExternalTextureClass(int listenerId) {
        super(listenerId);

        Renderer.requestExternalTexture(new SurfaceCreator());
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        update();
    }

    private void update() {
        Renderer.runOnRenderingThread(new SurfaceUpdater());
    }


    public void destroy() {
        destroyed = true;
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            // The listener is cleared before release so that no later frame queues another update.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    protected void onSurfaceCreated() {
    }

    protected void onSurfaceUpdated() {

    }

    private class SurfaceUpdater implements Runnable {
        @Override
        public void run() {
            // The null check covers a destroy() that ran after this update was queued.
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();

                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        onSurfaceUpdated();
                    }
                });
            }
        }
    }

    protected class ExternalTextureDeleter implements Runnable {
        @Override
        public void run() {
            GLUtil.deleteExternalTexture(getTextureId());
        }
    }

    private class SurfaceCreator implements ExternalTextureRunnable {
        @Override
        public void run(int textureId) {
            ExternalTextureClass.this.textureId = textureId;
            // After destroy() no surface is made, as nothing would release it.
            if (destroyed)
                return;
            surfaceTexture = new SurfaceTexture(ExternalTextureClass.this.textureId);
            surface = new Surface(surfaceTexture);


            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    onSurfaceCreated();
                }
            });
        }
    }

}
