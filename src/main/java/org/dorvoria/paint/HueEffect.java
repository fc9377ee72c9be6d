/*
 * Tints a layer through a color matrix. setLevel maps 0–100 onto a hue of 0–360. The matrix first
 * applies ColorMatrices.tintBase and then scales red, green and blue by that hue's fully saturated
 * color.
 */
package org.dorvoria.paint;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

/**
 * Hue adjust effect.
 */
final class HueEffect extends ColorMatrixEffect {
    // In the range 0 - 360.
    private float hue;

    public HueEffect(Workspace document, int layerIndex) {
        super(document, layerIndex);
    }

    @Override
    public final void setLevel(int level) {
        // Level 50 gives hue 180. Levels above 100 are clamped to 360, and negative levels are
        // clamped to 0.
        hue = PaintUtils.clampFloat((level / 100F) * 360F, 0, 360F);
        Log.d(getClass().getName(), "setValue " + level + " => " + hue);
    }

    @Override
    protected final ColorMatrix createColorMatrix() {
        ColorMatrix rgbColor = new ColorMatrix();

        // At hue 180, HSVToColor gives (0, 255, 255), so the scale is (0, 1, 1, 1).
        int rgba = Color.HSVToColor(new float[]{hue, 1F, 1F});

        float r = Color.red(rgba);
        float g = Color.green(rgba);
        float b = Color.blue(rgba);
        rgbColor.setScale(r / 255F, g / 255F, b / 255F, 1F);

        // With preConcat, tintBase acts on the color first and the scale acts on its result.
        rgbColor.preConcat(ColorMatrices.tintBase);
        return rgbColor;
    }

}
