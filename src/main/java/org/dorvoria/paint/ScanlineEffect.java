/*
 * Scanline filter that copies the layer onto the composite canvas and then darkens it with
 * translucent black bands. The bands are 3 pixels tall, repeat every 6 pixels, and take their
 * alpha from the level.
 */
package org.dorvoria.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

final class ScanlineEffect extends ThreadedFilter {

    private int alpha = 5;

    public ScanlineEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    protected final void applyFilter() {
        Log.d(getClass().getName(), "applyEffect");
        Canvas canvas = document.getCompositeCanvas();
        canvas.drawBitmap(document.findLayer(layerId).getBitmap(),
                0, 0, Brush.srcPaint);

        int w = document.getWidth();
        int h = document.getHeight();
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAlpha(alpha);
        // Each band covers rows i to i+3, exclusive at the bottom, so the bands are rows 0-2, 6-8,
        // 12-14 and so on.
        for (int i=0; i < h; i+=6) {
            canvas.drawRect(0, i, w, i+3, p);
        }
    }

    @Override
    public final void setLevel(int value) {
        Log.d(getClass().getName(), "setValue "+value);
        // Maps 0-100 onto alpha 0-255; for example, 50 gives 127. Until setLevel is called, alpha
        // stays at 5.
        alpha = (int) ((value / 100.0f) * 255);
    }

}
