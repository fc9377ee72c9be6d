package org.dorvoria.paint;

import android.graphics.ColorMatrix;

/**
 * Shared colour matrices, never changed. Both set red, green and blue to the luminance, with the
 * weights that ColorMatrix.setSaturation(0) uses, and pass alpha through.
 */
final class ColorMatrices {

    /** Read by ThresholdEffect before it thresholds the grey result. */
    static final ColorMatrix threshold = new ColorMatrix(new float[]{
            0.213F, 0.715F, 0.072F, 0, 0,
            0.213F, 0.715F, 0.072F, 0, 0,
            0.213F, 0.715F, 0.072F, 0, 0,
            0, 0, 0, 1, 0
    });

    /** Read by HueEffect, which scales the grey result by the hue's colour. */
    static final ColorMatrix tintBase = threshold;

}
