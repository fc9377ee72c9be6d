package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Each kernel sums to zero and has an offset of 127, so flat areas come out mid-grey.
 */
final class EdgeDetectEffect extends ThreadedFilter {

    private static final ConvolutionKernel laplacianKernel = new ConvolutionKernel(
            new float[] { -1, 0, -1, 0,  4,  0, -1, 0, -1 },
            127.0f, 1.0f);

    private static final ConvolutionKernel highPassKernel = new ConvolutionKernel(
            new float[] { -1, -1, -1, -1, 8, -1, -1, -1, -1 },
            127.0f, 1.0f);

    private static final ConvolutionKernel ridgeKernel = new ConvolutionKernel(
            new float[] { -1, 2, -1, 2, -4, 2, -1, 2, -1 },
            127.0f, 1.0f);

    private int level;

    public EdgeDetectEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    protected final void applyFilter() {
        applyKernel(level == 0 ? laplacianKernel : level == 1 ? highPassKernel : ridgeKernel);
    }

    @Override
    public final void setLevel(int value) {
        // Maps 0-100 onto 0-3, e.g. 50 gives 1: 0 picks the Laplacian, 1 the high-pass and 2 or 3
        // the ridge kernel.
        this.level = (int) ((value / 100.0f) * 3);
        Log.d(getClass().getName(), "setValue "+value+" => "+level);
    }

}
