package org.dorvoria.paint;

import android.graphics.Matrix;

import org.dorvoria.paint.layers.Workspace;

final class Rotate180Transform extends FlipCommand {
	public Rotate180Transform(Workspace document, int layerIndex) {
		super(document, layerIndex, false);
	}

	@Override
	protected final Matrix getFlipMatrix() {
		Matrix matrix = new Matrix();
		// Rotates about the exact centre, so a width of 101 pivots at 50.5 and every pixel lands on
		// the image.
		matrix
				.setRotate(180.0f, this.document.getWidth() / 2f,
						this.document.getHeight() / 2f);
		return matrix;
	}
}
