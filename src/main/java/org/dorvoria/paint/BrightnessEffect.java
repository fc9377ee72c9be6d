package org.dorvoria.paint;

import android.graphics.ColorMatrix;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

/**
 * Brightness effect: adds the same offset to red, green and blue.
 */
final class BrightnessEffect extends ColorMatrixEffect {
    private float offset;

    public BrightnessEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    public final void setLevel(int value) {
        // Level 0..100 maps to an offset of -255..255, and 50 gives 0, which leaves the image
        // unchanged.
        offset = PaintUtils.clampFloat(value / 100.0f * 2 - 1, -1.0f, 1.0f) * 255;
        Log.d(getClass().getName(), "setValue " + value + " => " + offset);
    }

    @Override
    protected final ColorMatrix createColorMatrix() {
        // The alpha row is identity, so only the colour channels move.
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
    }

}
