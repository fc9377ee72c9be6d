package org.dorvoria.paint;

import android.graphics.ColorMatrix;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

/**
 * Adjust the saturation level.
 */
final class SaturationEffect extends ColorMatrixEffect
{	
	private float saturation;

	public SaturationEffect(Workspace document, int layerIndex)
	{
		super(document, layerIndex);
	}
	
	@Override
	public final void setLevel(int value)
	{
		final float MAX_LEVEL = 100;
		
		// The level is scaled so that 100 maps to a saturation of 3,
		// clamped to the range 0..30.
		
		saturation = PaintUtils.clampFloat(3 * ( value / MAX_LEVEL ), 0, 30);
		
		Log.d(getClass().getName(), "setValue " + value + " => " + saturation);
	}
	
	@Override
	protected final ColorMatrix createColorMatrix()
	{
		final ColorMatrix matrix = new ColorMatrix();	
		// A saturation of 1 leaves colors unchanged, which is level 33.3, and 0 is grayscale. E.g.
		// level 50 gives 1.5.
		matrix.setSaturation(saturation);
		
		return matrix;
	}
}
