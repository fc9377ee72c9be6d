/*
 * Adjusts contrast with a colour matrix that scales each colour channel around mid-grey, with the
 * strength set as a 0 to 100 level through setLevel.
 */
package org.dorvoria.paint;

import android.graphics.ColorMatrix;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

final class ContrastEffect extends ColorMatrixEffect {

	private float contrast;

	public ContrastEffect(Workspace document, int layerIndex) {
		super(document, layerIndex);
	}

	@Override
	public final void setLevel(int value) {
		// Maps 0..100 to -1..1, so 50 gives 0 and 75 gives 0.5; results outside -1..1 are clamped.
		float contrastFloat = value / 100.0f;
		contrast = contrastFloat * 2 - 1;
		contrast = PaintUtils.clampFloat(contrast, -1.0f, 1.0f);
		Log.d(getClass().getName(), "setValue " + value + " => " + contrast);
	}

	@Override
	protected final ColorMatrix createColorMatrix() {
		ColorMatrix cm = new ColorMatrix();
		float scale = contrast + 1;
		// The offset keeps 127.5 fixed: for scale 1.5, t is -63.75 and 127.5 * 1.5 - 63.75 =
		// 127.5; the alpha row passes through unchanged.
		float t = (1 - scale) * 0.5f * 255;
		cm.set(new float[] { scale, 0, 0, 0, t, 0, scale, 0, 0, t, 0, 0, scale, 0, t, 0, 0, 0, 1, 0 });
		return cm;
	}

}
