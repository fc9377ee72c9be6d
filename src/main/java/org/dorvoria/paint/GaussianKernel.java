package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class GaussianKernel extends SeparableBlurEffect {

	public GaussianKernel(Workspace document, int layerIndex) {
		super(document, layerIndex);
	}

	@Override
	protected final void blurPass(int kernelSize, float[] kernel, float[] kernel2) {
		for (int i = 0; i < kernelSize; i++) {
			float width = (float) Math.abs(kernelSize / 2 - i) / (kernelSize / 2);
			final double sigma = (1 / Math.sqrt(4.44288298831244))
					* Math.pow(Math.E, width * -width / 1.4142135783376326);
			kernel[kernelSize / 2 * kernelSize + i] = (float) sigma * 10000.0f;
			kernel2[kernelSize / 2 + i * kernelSize] = (float) sigma * 10000.0f;
		}
	}

}
