/*
 * Reduces each colour channel of a layer to a set number of evenly spaced values by drawing the
 * composite bitmap onto itself twice, first scaled down and then scaled back up. The level comes
 * from setLevel, which maps a 0–100 slider value onto 2–256.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

final class PosterizeEffect extends ThreadedFilter {
	private int level = 2;

	public PosterizeEffect(Workspace workspace, int layerIndex) {
		super(workspace, layerIndex);
	}

	@Override
	protected final void applyFilter() {
		document.drawLayerDefault(layerId);
		Canvas canvas = document.getCompositeCanvas();
		Bitmap bitmap = document.getCompositeBitmap();
		float steps = level - 1;
		// Only a level of 1 gives zero steps, and the clamp in setLevel rules it out; in that case
		// the composite keeps the unfiltered layer.
		if (steps == 0.0f) {
			return;
		}
		// Example: level 2 gives steps 1 and scale 255, so channels shrink to 0..1 and expand
		// back to 0 or 255.
		float scale = 255.0f / steps;
		float inverseScale = 1.0f / scale;
		ColorMatrix matrix = new ColorMatrix();
		Paint paint = new Paint();
		// SRC replaces pixels instead of blending them, so each pass overwrites the bitmap it
		// reads. Storing 8-bit integers between the two passes is what quantizes the channels.
		// Alpha is scaled by 1 and left unchanged.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		matrix.setScale(inverseScale, inverseScale,
				inverseScale, 1.0f);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
		matrix.setScale(scale, scale, scale,
				1.0f);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
	}

	@Override
	public final void setLevel(int value) {
		// Uses a squared curve: 0 gives 2, 50 gives 0.25*254+2 = 66.5, truncated to 66, and 100
		// gives 256. The clamp keeps the result within 2..256.
		float x = value / 100f;
		this.level = PaintUtils.clampInt((int) (x * x * 254.0f + 2.0f), 2, 256);
		Log.d(this.getClass().getName(), "setValue " + value + " => "
				+ this.level);
	}
}
