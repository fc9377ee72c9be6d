/*
 * Base for blurs that run as two one-dimensional passes. setLevel turns 0-100 into an odd radius.
 * applyFilter has the subclass fill the horizontal and vertical kernels for that radius and
 * applies them with applyKernelSeparable. A radius of 1 skips convolution and calls drawResult
 * instead.
 */
package org.dorvoria.paint;

import android.util.Log;

import java.util.Arrays;

import org.dorvoria.paint.layers.Workspace;

abstract class SeparableBlurEffect extends ThreadedFilter {
    private int radius;

    public SeparableBlurEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    protected abstract void fillKernels(final int radius,
            final float[] firstPass, final float[] secondPass);

    @Override
    protected final void applyFilter() {
        // A local copy keeps the check and both kernels on one value even if setLevel runs while
        // the filter works.
        final int safeRadius = radius;

        if (safeRadius <= 1) {
            drawResult();
        } else {
            // Both arrays are radius*radius floats and zero-filled; radius 5 gives 25 each.
            // fillKernels writes the weights into them.
            float[] firstPass = createKernel(0, safeRadius);
            float[] secondPass = createKernel(0, safeRadius);
            fillKernels(safeRadius, firstPass, secondPass);

            ConvolutionKernel kernelX = new ConvolutionKernel(firstPass, (byte) 0);
            ConvolutionKernel kernelY = new ConvolutionKernel(secondPass, (byte) 0);
            applyKernelSeparable(kernelX, kernelY);
        }
    }

    @Override
    public final void setLevel(int value) {
        // For example, 50 gives 12, which is bumped to 13; 100 gives 25 and stays; 0 gives 0,
        // which becomes 1.
        radius = (int) ((value / 100.0f) * 25);
        // the radius must be odd and at least 1
        radius = (radius % 2 == 0) ? radius+1 : radius;
        radius = Math.max(1, radius);
        Log.d(getClass().getName(), "setValue "+value+" => "+radius);
    }

    /** Returns a size by size array with every element set to value. */
    private static float[] createKernel(float value, int size) {
        float[] kernel = new float[size * size];
        Arrays.fill(kernel, value);
        return kernel;
    }

}
