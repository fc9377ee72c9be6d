/*
 * On a long-press message, saves the canvas view's current mode as its default and switches to
 * colour picking. It then flattens the document, picks the colour at the last touch point and
 * redraws.
 */
package org.dorvoria.paint;

import android.os.Handler;
import android.os.Message;

final class LongPressHandler extends Handler 
{
	private CanvasView canvasView;
	
	LongPressHandler(CanvasView canvasView)
	{
		this.canvasView = canvasView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{		
		canvasView.defaultMode = canvasView.mode;
		canvasView.mode = EditMode.COLOR_PICKER_MODE;

		// Flattens before picking the colour under the finger and redrawing.
		canvasView.document.flatten();
		canvasView.pickColor(canvasView.touchX, canvasView.touchY);	
		canvasView.invalidate();		
	}
}
