/*
 * Thresholds a layer into the composite. The canvas is cleared, the layer is drawn through the
 * threshold colour matrix, the pixels are read into buffer 0 and processed natively with threshold
 * and maxValue, and the result is written back.
 */
package org.dorvoria.paint;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.CanvasClearer;
import org.dorvoria.paint.util.PaintUtils;

final class ThresholdEffect extends ThreadedFilter {
	
	private int threshold = 127;
	private int maxValue = 127;
	
	public ThresholdEffect(Workspace parent, int id) {
		super(parent, id);
	}
	
	@Override
	protected final void applyFilter() {
		Log.d(this.getClass().getName(), "applyEffect");
		
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(ColorMatrices.threshold));

		CanvasClearer.clearCanvas(document.getCompositeCanvas());
		document.drawLayer(layerId, p);
		document.readPixels(document.getCompositeBitmap(), 0);
		
		Native n = new Native();
		n.thresholdImage(document.primaryBuffer, threshold, maxValue);
		
		document.writePixels(document.getCompositeBitmap(), 0);
	}

	@Override
	public final void setLevel(int value) {
		Log.d(this.getClass().getName(), "setValue " + value);
		// Maps a level of 0 to 100 onto 0 to 255 and clamps it: 50 gives 127. From the first call
		// on, maxValue is fixed at 255.
		threshold = PaintUtils.clampInt((int) ((value / 100f) * 255), 0, 255);
		maxValue = 255;		
	}
}
