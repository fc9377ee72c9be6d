/*
 * On any message, fades out the editor's zoom label and marks it invisible. It does nothing when
 * the label is already invisible, so a repeated message does not replay the fade.
 */
package org.dorvoria.paint;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Fades out the zoom label.
 */
final class ZoomLabelHideHandler extends Handler 
{
	private CanvasView canvasView;
	
	ZoomLabelHideHandler(CanvasView canvasView)
	{
		this.canvasView = canvasView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (canvasView.editor.zoomLabel.getVisibility() != View.INVISIBLE)
		{		
			Animation fadeOut = AnimationUtils.loadAnimation(
					canvasView.context, android.R.anim.fade_out);
			
			canvasView.editor.zoomLabel.startAnimation(fadeOut);
			canvasView.editor.zoomLabel.setVisibility(View.INVISIBLE);
		}
	}
}
