/*
 * Darkens a layer's edges. The layer is copied onto the composite with srcPaint, then a radial
 * gradient, clear in the middle and black at the rim, is painted over the whole canvas in DARKEN
 * mode at the chosen alpha.
 */
package org.dorvoria.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Vignette effect.
 */
final class VignetteEffect extends ThreadedFilter {
	
	private int alpha = 127;
	
	public VignetteEffect(Workspace parent, int id) {
		super(parent, id);
	}
	
	@Override
	protected final void applyFilter() {
		int w = document.getWidth();
		int h = document.getHeight();
		
		// The three zero entries are transparent and only the last is opaque black. With null
		// positions the four colours are spaced evenly, so darkening starts two thirds of the way
		// out.
		int[] colors = new int[4];
		colors[3] = 0xFF000000;
		// The radius is half the longer side: for 1000 by 600 it is 500, centred at (500, 300).
		// CLAMP keeps the corners beyond the radius at the last colour.
		RadialGradient shader = new RadialGradient(w / 2, h / 2, Math.max(w, h) / 2, colors, null, Shader.TileMode.CLAMP);
		
		Paint vignette = new Paint();
		vignette.setStyle(Paint.Style.FILL);
		vignette.setShader(shader);
		vignette.setDither(true);
		
		document.getCompositeCanvas().drawBitmap(document.findLayer(layerId).getBitmap(), 0, 0, CanvasCommand.srcPaint);
		
		vignette.setAlpha(alpha);
		vignette.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		
		document.getCompositeCanvas().drawRect(0, 0, w, h, vignette);
	}

	@Override
	public final void setLevel(int value) {
		// Maps a level of 0 to 100 onto alpha 0 to 255: 50 gives 127.
		alpha = (int) ((value / 100f) * 255);		
		Log.d(this.getClass().getName(), "setValue " + value + " => " + alpha);
	}
}
