/*
 * Eraser brush setup: prepare resets the shared paint, turns off anti-aliasing, filtering and
 * dither, and applies the settings' opacity.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class EraserPaint extends Brush {

    EraserPaint(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    final void prepare(ToolSettings settings) {
        paint.reset();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        // dstOutMode clears destination pixels, with opacity setting how strongly.
        paint.setXfermode(dstOutMode);
        paint.setAlpha(settings.opacity);
    }

}
