/*
 * Configures the inherited paint for anti-aliased strokes: prepare resets it, enables
 * anti-aliasing without bitmap filtering or dither, and applies the settings' opacity as alpha.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class AntiAliasedPaint extends Brush {

    AntiAliasedPaint(Workspace document, int layerId) {
        super(document, layerId);
    }

    @Override
    final void prepare(ToolSettings settings) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        paint.setAlpha(settings.opacity);
    }

}
