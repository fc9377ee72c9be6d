/*
 * Turns the whole workspace a quarter turn by resizing it to swapped dimensions through a matrix;
 * undo turns it back the other way.
 */
package org.dorvoria.paint;

import android.graphics.Matrix;

import org.dorvoria.paint.layers.Workspace;

final class RotateCanvasCommand extends CanvasCommand {
	private Workspace document;
	private boolean clockwise;

	public RotateCanvasCommand(Workspace document, boolean clockwise) {
		this.document = document;
		this.clockwise = clockwise;
	}

	private void rotate(boolean turnClockwise) {
		Matrix matrix = new Matrix();
		if (turnClockwise) {
			// Example with a 200x100 canvas: (200, 0) rotates to (0, 200), and shifting by the old
			// height of 100 gives (100, 200), the corner of the new 100x200 canvas.
			matrix.postRotate(90.0f);
			matrix.postTranslate(document.getHeight(), 0f);
		} else {
			matrix.postRotate(-90f);
			matrix.postTranslate(0, document.getWidth());
		}
		document.resize(document.getHeight(), document.getWidth(), matrix);
	}

	@Override
	public final void execute() {
		rotate(this.clockwise);
	}

	@Override
	public final void undo() {
		rotate(!this.clockwise);
	}
}
