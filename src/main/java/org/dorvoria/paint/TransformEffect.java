/*
 * Previews a move, scale or rotation of a layer on the composite canvas. setLevel picks the mode,
 * and setSize feeds drag deltas into the translation, the scale or the rotation.
 */
package org.dorvoria.paint;

import android.graphics.Matrix;
import android.graphics.Paint;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.CanvasClearer;
import org.dorvoria.paint.util.PaintUtils;

final class TransformEffect extends ThreadedFilter {
	static final int MODE_MOVE = 0;
	static final int MODE_SCALE = 1;
	static final int MODE_ROTATE = 2;

	private float rotation = 0;
	private float translateX = 0;
	private float translateY = 0;
	private float scale = 1f;
	
	private int mode = MODE_MOVE;

	public TransformEffect(Workspace parent, int id) {
		super(parent, id);
	}

	/**
	 * The pivot is the document centre: cx is half the width, cy half the height.
	 */
	@Override
	protected final void applyFilter() {
		CanvasClearer.clearCanvas(document.getCompositeCanvas());
		Matrix m = new Matrix();
		int cy = document.getHeight() / 2;
		int cx = document.getWidth() / 2;

		m.setRotate(rotation, cx, cy);
		m.postTranslate(translateX, translateY);
		// The order matters: rotate about the centre, translate, then scale about the moved
		// centre, which stays fixed. For 1000 by 600 with translateX 50, scaling happens about
		// (550, 300).
		m.postScale(scale, scale, cx + translateX, cy + translateY);

		Paint p = new Paint();
		p.setFilterBitmap(true);
		document.getCompositeCanvas().drawBitmap(document.findLayer(layerId).getBitmap(), m, p);

		upToDate = true;
	}

	@Override
	public final void setLevel(int value) {
		mode = value;
	}

	@Override
	public final void setSize(int dx, int dy) {
		switch (mode) {
		case MODE_MOVE:
			translateX += dx;
			translateY += dy;
			break;
		case MODE_SCALE:
			// Scale changes in proportion to itself: at scale 2, a dy of 13 adds 2 * 0.1 = 0.2.
			float delta = scale * (dy / 130f);
			scale += delta;

			// Keep the scale within bounds
			scale = PaintUtils.clampFloat(scale, 0.01f, 10);
			break;
		case MODE_ROTATE:
			// Every 5 units of dy turn the layer by one degree.
			delta = dy / 5f;
			rotation += delta;
			break;
		}
	}

	@Override
	public final boolean isOpaque() {
		return true;
	}
}
