/*
 * Scatters a layer's pixels. It reads the layer into buffers 0 and 1 and passes the primary and
 * secondary buffers, the size and a radius to the native scatterPixels. It then writes buffer 1
 * into the composite bitmap.
 */
package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * "Scatter" effect.
 */
final class ScatterEffect extends ThreadedFilter {
    private int radius = 20;

    public ScatterEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    protected final void applyFilter() {
        Log.d(getClass().getName(), "applyEffect");

        document.readPixels(document.findLayer(layerId).getBitmap(), 0);
        document.readPixels(document.findLayer(layerId).getBitmap(), 1);

        Native n = new Native();
        n.scatterPixels(document.primaryBuffer, document.secondaryBuffer,
                document.getWidth(), document.getHeight(), radius);

        document.writePixels(document.getCompositeBitmap(), 1);
    }

    @Override
    public final void setLevel(int level) {
        Log.d(getClass().getName(), "setValue " + level);
        // Level 50 gives radius 15. Level 2 gives 0.6, which truncates to 0 and is raised to the
        // minimum of 1.
        radius = Math.max(1, (int) ((level / 100f) * 30f));
    }

}
