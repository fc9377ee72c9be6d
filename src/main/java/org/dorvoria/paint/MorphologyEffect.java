/*
 * Runs a native morphology operation on one layer. The layer's pixels are read into buffer slot 0,
 * and the native call receives the primary and secondary buffers, the document size and the
 * operation code. Buffer slot 1 is then written into the composite bitmap.
 */
package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/**
 * Apply a non-linear neighborhood filter
 */
final class MorphologyEffect extends ThreadedFilter
{
	private int radius;
	private int operation;
	
	public MorphologyEffect(Workspace document, int layerIndex, int operation)
	{
		super(document, layerIndex);
		this.operation = operation;
	}
	
	@Override
	protected final void applyFilter()
    {
		// Copy the selected layer from Java to native code
		this.document.readPixels(
				document.findLayer(this.layerId).getBitmap(),
				0);
		
		final Native nativeObj = new Native();
		
		nativeObj.morphology(this.document.primaryBuffer,
				this.document.secondaryBuffer, this.document.getWidth(),
				this.document.getHeight(), operation);
		
		this.document.writePixels(this.document.getCompositeBitmap(), 
				1);
    }
	
	@Override
	public final void setLevel(int value)
	{
		// Maps level 0..100 to 0..3, truncated, e.g. 50 gives 1.5, which becomes 1.
		this.radius = (int)((value / 100f) * 3);

		Log.d(getClass().getName(), "setValue " + value + 
				" => " + this.radius);
	}
}
