/*
 * Filter that loads a layer's pixels into the workspace's primary buffer, runs the native noise
 * generator over them with the chosen strength and colour mode, and writes the buffer into the
 * composite bitmap.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.util.Log;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

final class NoiseEffect extends ThreadedFilter {

	private boolean monochrome;
	private int amount = 100;

	public NoiseEffect(Workspace document, int layerIndex, boolean monochrome) {
		super(document, layerIndex);
		this.monochrome = monochrome;
	}

	@Override
	protected final void applyFilter() {
		Layer layer = document.findLayer(layerId);
		Bitmap bitmap = layer.getBitmap();
		
		document.readPixels(bitmap, 0);
		final Native nb = new Native();
		nb.generateMonochromaticNoise(document.primaryBuffer, monochrome, amount, document.getWidth(),
				document.getHeight());
		
		// The result goes to the composite bitmap, not back to the layer bitmap.
		document.writePixels(document.getCompositeBitmap(), 0);
	}

	@Override
	public final void setLevel(int value) {
		Log.d(getClass().getName(), "setValue " + value);
		float amountFloat = value / 100.0f;
		// Maps 0..100 to 0..255: 50 gives 127 after truncation, and anything above 100 is clamped
		// to 255.
		amount = PaintUtils.clampInt((int) (amountFloat * 255), 0, 255);
	}

}
