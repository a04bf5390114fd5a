/*
 * Static wrappers over GLES20 for allocating, configuring and deleting texture names used with the
 * external OES target. They keep no state and check no GL errors, so callers own every name they
 * get back.
 */
package com.pelrivia.renderingplugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * GL calls for external (GL_TEXTURE_EXTERNAL_OES) textures. They must run on the rendering thread.
 */
public class GLUtil {

    /**
     * glGenTextures only reserves names; a name becomes an external texture once
     * createExternalTexture binds it to the OES target.
     */
    public static int[] generateExternalTextures(int count) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        return textures;
    }

    /**
     * Binds the name as an external texture with linear filtering and clamp-to-edge wrapping, then
     * unbinds it.
     */
    public static void createExternalTexture(int textureId) {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Binding 0 afterwards leaves no external texture bound, so later GL calls in this context
        // cannot change this texture's parameters.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public static void deleteExternalTexture(int textureId) {
        // Deletes exactly one name; GL silently ignores a 0 or unknown name.
        GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
    }
}
