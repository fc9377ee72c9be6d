package org.dorvoria.paint;

import android.graphics.ColorMatrix;

import org.dorvoria.paint.layers.Workspace;

/**
 * Inverts the colours.
 */
final class InvertEffect extends ColorMatrixEffect {

    public InvertEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    protected final ColorMatrix createColorMatrix() {
        // Each colour channel becomes 255 minus itself; the alpha row passes alpha through.
        return new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0
        });
    }

}
