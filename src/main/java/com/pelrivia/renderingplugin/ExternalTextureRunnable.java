/*
 * RendererTest shows each queued request gets its own nonzero id on the next render event.
 */
package com.pelrivia.renderingplugin;

/**
 * Work queued by Renderer.requestExternalTexture. It runs on the rendering thread with the id of
 * the external texture created for it.
 */
public interface ExternalTextureRunnable {
    void run(int textureId);
}
