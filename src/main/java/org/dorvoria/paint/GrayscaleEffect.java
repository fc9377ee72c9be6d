package org.dorvoria.paint;

import android.graphics.ColorMatrix;

import org.dorvoria.paint.layers.Workspace;

/**
 * Grayscale effect.
 */
final class GrayscaleEffect extends ColorMatrixEffect {

    public GrayscaleEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    protected final ColorMatrix createColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 sets each colour channel to the pixel's luminance and keeps alpha.
        matrix.setSaturation(0);
        return matrix;
    }

}
