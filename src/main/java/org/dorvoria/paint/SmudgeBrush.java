/*
 * Smudges a layer along a stroke. Each draw copies the square around the previous point from the
 * layer into a scratch square of the composite bitmap and masks it with the brush region
 * bitmapRect. It then draws that square back onto the layer, shifted by the pointer's movement
 * since the last point, at the brush opacity. The last point is static, so it is shared by every
 * SmudgeBrush.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import org.dorvoria.paint.layers.Workspace;

final class SmudgeBrush extends Brush {
    /**
     * The value -1 holds only until the first draw, which seeds both coordinates with the current
     * point.
     */
    private static int lastX = -1;
    private static int lastY = -1;

    /** A pattern to smudge with; none is set, so the layer itself is picked up. */
    private Bitmap pattern;

    SmudgeBrush(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    final void prepare(ToolSettings brushSettings) {
        // Reset clears settings left by earlier draws. Antialiasing, filtering and dithering are
        // off so that pixels are copied unchanged.
        paint.reset();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        paint.setAlpha(brushSettings.opacity);
    }

    @Override
    public final void draw(ToolSettings brushSettings, final int x2, final int y2, Canvas canvas,
            int color) {
        // On the first call the last point equals the current point, so the first delta is zero
        // and nothing moves.
        if (!initialized) {
            setupBrushBitmap(brushSettings, color);
            initialized = true;
            lastX = x2;
            lastY = y2;
        }

        // A null canvas falls back to the target layer's own canvas.
        if (canvas == null) {
            canvas = document.findLayer(layerIndex).getCanvas();
        }

        final Bitmap compositeBitmap = document.getCompositeBitmap();
        final Canvas compositeCanvas = document.getCompositeCanvas();

        final int squareSize = bitmapRect.width();
        // squareSize / 2 is integer division. For width 64 and size 20, the radius is 32 × (1/64)
        // × 20 = 10. For width 63 it is 31/63 × 20 ≈ 9.8, which truncates to 9.
        final int radius = (int) ((squareSize / 2)
                * (1F / squareSize) * brushSettings.size);
        final int offsetY = bitmapRect.height();

        final int deltaX = x2 - lastX;
        final int deltaY = y2 - lastY;

        final Bitmap layerBitmap = document.findLayer(layerIndex).getBitmap();
        final Rect movedRect = scratch_rect2;
        final Rect srcRect = tmp_rect;
        final Rect destRect = scratch_rect;

        prepare(brushSettings);

        // The scratch square has side 2 × radius, sits at x 0 and starts one bitmapRect height
        // down the composite. destRect has the same size and is centred on the last point.
        srcRect.set(0, offsetY, radius * 2, (radius * 2) + offsetY);
        destRect.set(-radius + lastX, -radius + lastY, lastX + radius, radius + lastY);

        if (pattern == null) {
            paint.setAlpha(255);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // The layer's pixels around the last point replace the scratch square's contents.
            compositeCanvas.drawBitmap(layerBitmap, destRect, srcRect, paint);
        }

        paint.setXfermode(null);
        paint.setFilterBitmap(false);
        movedRect.set(destRect);
        movedRect.offset(deltaX, deltaY);

        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The scratch square is cleared before the layer pixels are copied in again below.
        compositeCanvas.drawRect(srcRect, clearPaint);

        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setXfermode(null);
        compositeCanvas.drawBitmap(layerBitmap, destRect, srcRect, paint);
        // The brush region of the composite is drawn over the scratch square with dstInPaint and
        // is scaled to fit the square when the sizes differ.
        compositeCanvas.drawBitmap(compositeBitmap, bitmapRect, srcRect, dstInPaint);

        paint.setXfermode(null);
        paint.setAlpha(brushSettings.opacity);

        // Example: last point (100,100), new point (105,98) and radius 10 give destRect
        // (90,90,110,110) and movedRect (95,88,115,108).
        canvas.drawBitmap(compositeBitmap, srcRect, movedRect, paint);

        // The moved rect is where the layer changed, so it is what undo must restore.
        accumulateDirty(movedRect);
        // destRect is not needed after this point, so it is reused to hold the composite area
        // touched this call.
        Rect invalidateRect = destRect;
        invalidateRect.set(bitmapRect);
        invalidateRect.union(srcRect);

        // clipRect only grows here, so it keeps the union of every area touched.
        clipRect.union(invalidateRect);

        lastX = x2;
        lastY = y2;
    }

}
