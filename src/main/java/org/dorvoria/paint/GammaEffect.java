/*
 * Gamma-corrects a layer. It reads the layer's pixels through buffer 2 and maps red, green and
 * blue through a 256-entry table built from the exponent 1/gamma, keeping alpha unchanged. It then
 * writes buffer 2 into the composite bitmap. setLevel chooses gamma.
 */
package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Gamma effect.
 */
final class GammaEffect extends ThreadedFilter {
    /**
     * With the default of 1, the table maps every value to itself until setLevel is called.
     */
    private float gamma = 1f;

    public GammaEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    protected final void applyFilter() {
        Log.d(getClass().getName(), "applyEffect");

        int[] layerPixels = document.readPixels(document.findLayer(layerId).getBitmap(), 2);

        // At level 0, gamma is 0 and the exponent is infinite, so the table maps 0 through 254 to
        // 0 and keeps 255 at 255.
        final float exponent = 1 / gamma;

        final int[] gammaTable = new int[256];
        for (int i = 0; i < gammaTable.length; i++) {
            // Adding 0.5 rounds to nearest: with gamma 2 and i = 64, 255 × sqrt(64/255) ≈ 127.75,
            // plus 0.5 gives 128.
            int corrected = (int) (255.0 * Math.pow((float) i / 255, exponent) + 0.5);
            gammaTable[i] = Math.min(255, corrected);
        }

        for (int i = 0; i < layerPixels.length; i++) {
            int value = layerPixels[i];
            int red = gammaTable[(value >> 16) & 0xFF];
            int green = gammaTable[(value >> 8) & 0xFF];
            int blue = gammaTable[(value) & 0xFF];
            // The 0xFF000000 mask keeps the original alpha byte.
            value = (value & 0xFF000000) | (red << 16) | (green << 8) | blue;
            layerPixels[i] = value;
        }

        document.writePixels(document.getCompositeBitmap(), 2);
    }

    @Override
    public final void setLevel(int level) {
        Log.d(getClass().getName(), "setValue " + level);

        // 1% -> .04, 100% -> 4.0.
        this.gamma = (level / 100f) * 4f;
    }

}
