package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.FloatMath;
import android.util.Log;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

/**
 * Rotates each row sideways by a sine-based offset, wrapping pixels around, and draws the result
 * into the composite canvas.
 */
final class WaveEffect extends ThreadedFilter {

	private int width = 5;

	public WaveEffect(Workspace document, int layerIndex) {
		super(document, layerIndex);
	}

	@Override
	protected final void applyFilter() {
		Log.d(getClass().getName(), "applyEffect");
		Layer layer = document.findLayer(layerId);
		Canvas c = document.getCompositeCanvas();
		Bitmap bitmap = layer.getBitmap();

		int w = document.getWidth();
		int h = document.getHeight();

		Rect src = new Rect();
		Rect dst = new Rect();

		Paint p = new Paint();
		// SRC copies pixels, alpha included, instead of blending them over the composite's
		// contents.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		for (int y = 0; y < h; y++) {
			// The offset repeats about every 63 rows, with an amplitude of width, and is shifted by
			// width so split stays within 0 to 2 * width. The first split pixels of a row move to its
			// right end and the rest shift left.
			int xmov = (int) (FloatMath.sin(y * 0.1f) * width);
			int split = xmov + width;

			src.set(0, y, split, y + 1);
			dst.set(w - split, y, w, y + 1);
			c.drawBitmap(bitmap, src, dst, p);

			src.set(split, y, w, y + 1);
			dst.set(0, y, w - split, y + 1);
			c.drawBitmap(bitmap, src, dst, p);
		}
	}

	@Override
	public final void setLevel(int value) {
		Log.d(getClass().getName(), "setValue " + value);
		// Width is at least 1.
		width = Math.max(1, value);
	}

}
