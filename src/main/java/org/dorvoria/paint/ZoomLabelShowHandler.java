/*
 * On any message, writes the canvas view's scale as a whole percentage into the zoom label. It
 * also fades the label in when the label is not already visible. The text is refreshed on every
 * message, but the fade runs only when the label becomes visible.
 */
package org.dorvoria.paint;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows the zoom label with the current zoom level.
 */
final class ZoomLabelShowHandler extends Handler 
{
	private CanvasView canvasView;
	
	ZoomLabelShowHandler(CanvasView canvasView)
	{
		this.canvasView = canvasView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// E.g. a scale of 1.256 shows as 125%, since the cast to int truncates.
		canvasView.editor.zoomLabel.setText(((int)(canvasView.viewportScale * 100)) + "%");
		
		if (canvasView.editor.zoomLabel.getVisibility() != View.VISIBLE)
		{
			canvasView.editor.zoomLabel.setVisibility(View.VISIBLE);
		
			Animation fadeIn = AnimationUtils.loadAnimation(
					canvasView.context, android.R.anim.fade_in);
		
			canvasView.editor.zoomLabel.startAnimation(fadeIn);
		}
	}
}
