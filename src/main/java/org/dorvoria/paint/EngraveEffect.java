package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Applies a 3x3 convolution kernel whose center weight is set by the level.
 */
final class EngraveEffect extends ThreadedFilter
{
	private float centerWeight;
	
	public EngraveEffect(Workspace document, int layerIndex)
	{
		super(document, layerIndex);
	}

	/**
	 * centerWeight is read when the kernel is built, so setLevel must already have run.
	 */
	@Override
	protected final void applyFilter()
    {		
		// Calculate the convolution kernel.
				
		ConvolutionKernel kernel = new ConvolutionKernel(new float [] { -2, -1, 0, 
		                                                                -1, centerWeight, 1, 
		                                                                 0,  1, 2 });
		
		applyKernel(kernel);
    }

	@Override
	public final void setLevel(int value)
	{
		// Level 0 gives 1.5, level 50 gives 1.0 and level 100 gives 0.5. Levels above 150 make the
		// center weight negative.
		this.centerWeight = (1f - value / 100f) + 0.5f;

		Log.d(getClass().getName(), "setValue " + value + 
				" => " + this.centerWeight);
	}
}
