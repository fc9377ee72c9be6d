/*
 * Sharpen filter with a 3x3 kernel whose four edge neighbours are -1, whose corners are 0 and
 * whose centre weight is set by the level.
 */
package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

final class SharpenEffect extends ThreadedFilter {

    private float amount;
    private static float strength = 4.1f;

    public SharpenEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    protected final void applyFilter() {
        ConvolutionKernel kernel = new ConvolutionKernel(new float[] {
                0, -1,  0, -1, amount, -1, 0, -1, 0}, (byte) 0);
        applyKernel(kernel);
    }

    @Override
    public final void setLevel(int value) {
        // Level 0 gives a centre of 8.2 and level 100 gives 4.1. The neighbours sum to -4, so at
        // level 100 the kernel totals 0.1.
        amount = strength + ((1.0f - (value / 100.0f)) * strength);
        Log.d(getClass().getName(), "setValue "+value+" => "+amount);
    }

}
