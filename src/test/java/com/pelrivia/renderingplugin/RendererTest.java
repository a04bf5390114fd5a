/*
 * Pins the order of one render event. Queued texture requests run first, each with a fresh nonzero
 * id, then queued runnables; work queued while a runnable runs waits for the next event.
 */
package com.pelrivia.renderingplugin;

import static com.pelrivia.example.UnityExample.startUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    @Test
    public void renderEventServesTextureRequestsThenRunnablesAndLeavesLaterWorkForTheNextEvent() {
        startUnity();
        Renderer.onRenderEvent();
        List<String> done = new ArrayList<>();
        ExternalTextureRunnable request = textureId -> {
            assertNotEquals(0, textureId);
            done.add("texture " + textureId);
        };
        Renderer.requestExternalTexture(request);
        Renderer.requestExternalTexture(request);
        Renderer.runOnRenderingThread(() -> {
            done.add("runnable");
            Renderer.requestExternalTexture(request);
            Renderer.runOnRenderingThread(() -> done.add("later"));
        });

        Renderer.onRenderEvent();
        // Two textures and the runnable: the texture request and runnable queued inside the
        // runnable are not run in this event.
        assertEquals(3, done.size());
        assertNotEquals(done.get(0), done.get(1));
        assertEquals("runnable", done.get(2));

        Renderer.onRenderEvent();
        assertEquals(5, done.size());
        assertEquals("later", done.get(4));
        // The first four entries are two textures, "runnable" and the third texture, so a size of
        // 4 means the third id repeats neither earlier one.
        assertEquals("every texture gets its own id", 4, new HashSet<>(done.subList(0, 4)).size());
    }
}
