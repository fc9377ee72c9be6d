/*
 * Gives a sepia tone through one static color matrix shared by every instance, returned unchanged
 * on each call. Each output channel is a weighted sum of the input red, green and blue, with alpha
 * unchanged.
 */
package org.dorvoria.paint;

import android.graphics.ColorMatrix;

import org.dorvoria.paint.layers.Workspace;

/**
 * Sepia effect.
 */
final class SepiaEffect extends ColorMatrixEffect {
    /**
     * Pure red (255, 0, 0) maps to about (99, 89, 69) before any clamping.
     */
    private static ColorMatrix sepiaMatrix = new ColorMatrix(new float[]{
            0.39F, 0.77F, 0.19F, 0, 0, // Red component
            0.35F, 0.68F, 0.17F, 0, 0, // Green component
            0.27F, 0.53F, 0.13F, 0, 0, // Blue component
            0, 0, 0, 1, 0
    });

    public SepiaEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    protected final ColorMatrix createColorMatrix() {
        return sepiaMatrix;
    }

}
