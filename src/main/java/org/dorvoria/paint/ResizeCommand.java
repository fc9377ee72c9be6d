package org.dorvoria.paint;

import android.graphics.Matrix;

import org.dorvoria.paint.layers.Workspace;

/**
 * Resize the image being edited.
 */
final class ResizeCommand extends CanvasCommand
{	private int left, right, top, bottom;
	private Workspace document;
	
    public ResizeCommand(Workspace document, int this_x, int this_y, int that_x, int that_y)
    {
    	this.document = document;
    	
    	// The corners are sorted so left <= right and top <= bottom whatever the drag direction.
    	// Equal coordinates give a zero size.
    	if (this_x < that_x)
    	{
    		left = this_x;
    		right = that_x;
    	}
    	else
    	{
    		left = that_x;
    		right = this_x;
    	}
    	
    	if (this_y < that_y)
    	{
    		top = this_y;
    		bottom = that_y;
    	}
    	else
    	{
    		top = that_y;
    		bottom = this_y;
    	}
    }

    @Override
    public final void execute()
    {
    	// Set the rect that will receive the old image bits    	
    	Matrix retargetMatrix = new Matrix();
    	// E.g. corners (10,20) and (110,70) give a 100x50 image, with the old image translated by
    	// (-10,-20).
    	retargetMatrix.postTranslate(-left, -top);
    	document.resize(right - left, Math.abs(bottom - top), retargetMatrix);
    }
    
    @Override
    public final void undo()
    {
		throw new UnsupportedOperationException("Not implemented!");
    }
}
