package org.dorvoria.paint;

import java.util.Arrays;

/**
 * Builds the square kernel arrays that SeparableBlurEffect fills.
 */
final class GaussianKernel2 {

    /** Returns a size by size array with every element set to value. */
    static float[] createKernel(float value, int size) {
        float[] kernel = new float[size * size];
        Arrays.fill(kernel, value);
        return kernel;
    }

}
