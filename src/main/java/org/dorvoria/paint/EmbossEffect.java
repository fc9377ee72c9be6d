/*
 * Emboss filter whose 3x3 kernel weighs the top-left neighbours positively and the bottom-right
 * neighbours negatively, with a centre weight set by the level.
 */
package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

final class EmbossEffect extends ThreadedFilter {

    private float centerWeight;

    public EmbossEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    protected final void applyFilter() {
        ConvolutionKernel kernel = new ConvolutionKernel(
                new float[] { 2.0f,  1.0f,  0.0f,
                              1.0f, centerWeight, -1.0f, 
                              0.0f, -1.0f, -2.0f });
        applyKernel(kernel);
    }

    @Override
    public final void setLevel(int value) {
        // Level 0 gives a centre weight of 1.5 and level 100 gives 0.5; for example, 50 gives 1.0.
        // The other weights cancel out, so the centre weight is the kernel's total.
        centerWeight = (1.0f-(value / 100.0f)) + 0.5f;
        Log.d(getClass().getName(), "setValue "+value+" => "+centerWeight);
    }

}
