/*
 * Box blur with equal weights in both separable passes: ones along the middle row for the first
 * pass and down the middle column for the second.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class BoxBlurEffect extends SeparableBlurEffect {

	public BoxBlurEffect(Workspace document, int layerIndex) {
		super(document, layerIndex);
	}

	@Override
	protected final void fillKernels(int kernelSize, float[] firstPass, float[] secondPass) {
		for (int i = 0; i < kernelSize; i++) {
			// For example, size 3 sets indices 3 to 5 here and indices 1, 4 and 7 below.
			firstPass[kernelSize / 2 * kernelSize + i] = 1f;
			secondPass[kernelSize / 2 + i * kernelSize] = 1f;
		}
	}

}
