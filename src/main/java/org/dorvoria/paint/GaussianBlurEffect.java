/*
 * Gaussian-style blur whose two passes share one bell-shaped weight set, laid along the middle row
 * and down the middle column.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class GaussianBlurEffect extends SeparableBlurEffect {

	public GaussianBlurEffect(Workspace document, int layerIndex) {
		super(document, layerIndex);
	}

	@Override
	protected final void fillKernels(int kernelSize, float[] firstPass, float[] secondPass) {
		for (int i = 0; i < kernelSize; i++) {
			// Distance runs from 0 at the center to 1 at both ends, so size 5 gives 1, 0.5, 0,
			// 0.5, 1.
			float distance = (float) Math.abs(kernelSize / 2 - i) / (kernelSize / 2);
			final double weight = (1 / Math.sqrt(4.44288298831244))
					* Math.pow(Math.E, distance * -distance / 1.4142135783376326);
			firstPass[kernelSize / 2 * kernelSize + i] = (float) weight * 10000.0f;
			secondPass[kernelSize / 2 + i * kernelSize] = (float) weight * 10000.0f;
		}
	}

}
