package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

/**
 * Sobel edge detection along x. The kernel sums to zero and has an offset of 127, so flat areas
 * come out mid-grey.
 */
final class SobelEffect extends ThreadedFilter {

    private static final ConvolutionKernel sobelKernel = new ConvolutionKernel(
            new float[] { -1, 0, 1, -2, 0, 2, -1, 0, 1 },
            127.0f, 1.0f);

    public SobelEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    protected final void applyFilter() {
        applyKernel(sobelKernel);
    }

}
