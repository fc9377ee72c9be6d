package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class EraserPaint extends Brush {

    EraserPaint(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    final void configurePaint(ToolSettings settings) {
        paint.reset();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        // eraseMode clears destination pixels, with opacity setting how strongly.
        paint.setXfermode(eraseMode);
        paint.setAlpha(settings.opacity);
    }

}
