/*
 * Pixelates a layer with two draws on the composite canvas. The layer is first shrunk, with
 * filtering, into a corner rectangle 1/divisor of the size. That rectangle is then stretched back
 * over the whole canvas without filtering, so each small pixel becomes a block.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Pixelation effect.
 */
final class PixelateEffect extends ThreadedFilter {
	
	private int divisor = 5;

	public PixelateEffect(Workspace parent, int id) {
		super(parent, id);
	}
	
	@Override
	protected final void applyFilter() {
		Log.d(this.getClass().getName(), "applyEffect");
		
		Bitmap bitmap = document.findLayer(layerId).getBitmap();
		
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		Rect source = new Rect(0, 0, document.getWidth(), document.getHeight());
		// For a 1000 by 600 document with divisor 5, the corner is (800, 480, 1000, 600), which is
		// 200 by 120 pixels.
		Rect destination = new Rect(document.getWidth() - document.getWidth() / divisor, document.getHeight() - document.getHeight() / divisor, document.getWidth(), document.getHeight());
		p.setFilterBitmap(true);
		document.getCompositeCanvas().drawBitmap(bitmap, source, destination, p);
		
		p.setFilterBitmap(false);
		document.getCompositeCanvas().drawBitmap(document.getCompositeBitmap(), destination, source, p);
	}

	@Override
	public final void setLevel(int value) {
		Log.d(this.getClass().getName(), "setValue " + value);
		// Values below 1 become 1, which avoids dividing by zero. Divisor 1 makes the corner the
		// full canvas.
		divisor = Math.max(1, value);	
	}
}
