/*
 * Undoable command that mirrors one layer, or every layer, horizontally or vertically. For each
 * layer it copies the layer bitmap into the workspace's composite bitmap and then draws that copy
 * back onto the layer through a flip matrix, so the composite bitmap is used as scratch space and
 * its previous contents are lost.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.CanvasClearer;

class FlipCommand extends CanvasCommand {

	private boolean horizontal;
	protected Workspace document;

	public FlipCommand(Workspace document, int layerIndex, boolean flipHorizontal) {
		this.document = document;
		this.layerIndex = layerIndex;
		horizontal = flipHorizontal;
	}

	private void drawFlippedLayer(int layerIndex) {
		Layer layer = document.findLayer(layerIndex);
		Canvas c = layer.getCanvas();
		Bitmap layerBitmap = layer.getBitmap();
		Bitmap compositeBitmap = document.getCompositeBitmap();

		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.reset();
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		// reset clears the transfer mode set above, so SRC is set again here; SRC replaces
		// destination pixels instead of blending with them.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.setColor(Color.BLUE);

		// The composite canvas gets an identity matrix and is cleared so the layer is copied 1:1
		// onto empty pixels.
		document.getCompositeCanvas().setMatrix(null);
		CanvasClearer.clearCanvas(document.getCompositeCanvas());

		Rect r = new Rect();
		r.set(0, 0, document.getWidth(), document.getHeight());
		document.getCompositeCanvas().drawBitmap(layerBitmap, r, r, p);

		c.drawBitmap(compositeBitmap, getFlipMatrix(), p);
	}

	protected Matrix getFlipMatrix() {
		Matrix m = new Matrix();
		if (horizontal) {
			m.postScale(-1.0f, 1.0f);
			// Mirrors around the document's centre: with width 800, x 0 maps to 800 and x 800 maps
			// to 0.
			m.postTranslate(document.getWidth(), 0.0f);
		} else {
			m.postScale(1.0f, -1.0f);
			m.postTranslate(0.0f, document.getHeight());
		}
		return m;
	}

	@Override
	public final void execute() {
		if (layerIndex == -1) {
			// -1 means every layer; each is passed by its id, which drawFlippedLayer hands to
			// findLayer.
			for (int i = 0; i < document.getLayerCount(); i++) {
				drawFlippedLayer(document.getLayer(i).getId());
			}
		} else {
			drawFlippedLayer(layerIndex);
		}
	}

	@Override
	public final void undo() {
		// Flipping is reversed by re-flipping.
		execute();
	}

}
