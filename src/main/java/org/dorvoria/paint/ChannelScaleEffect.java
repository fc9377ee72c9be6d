/*
 * Scales the red, green and blue channels by one factor through a colour matrix and leaves alpha
 * unchanged. setLevel sets the factor, and createColorMatrix reads it.
 */
package org.dorvoria.paint;

import android.graphics.ColorMatrix;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

final class ChannelScaleEffect extends ColorMatrixEffect
{
	private float scale = 2f;

	public ChannelScaleEffect(Workspace document, int layerIndex)
	{
		super(document, layerIndex);
	}

	
	@Override
	public final void setLevel(int value)
	{
		// Level 0 gives 0, level 50 gives 1, which leaves colours unchanged, and level 100 gives
		// 2, which doubles each channel.
		this.scale = (value / 100f) * 2f;
		
		Log.d(getClass().getName(), "setValue " + value + " => " + scale);
	}
	
	@Override
	protected final ColorMatrix createColorMatrix()
	{
		ColorMatrix matrix = new ColorMatrix();
		float scale = this.scale;
		
		matrix.set(new float [] {
				scale,     0.0f,     0.0f,     0.0f,     0.0f, // Red
				0.0f,      scale,    0.0f,     0.0f,     0.0f, // Green
				0.0f,      0.0f,     scale,    0.0f,     0.0f, // Blue
				0.0f,      0.0f,     0.0f,     1.0f,     0.0f, // Alpha
		});
	
		return matrix;
	}
}
