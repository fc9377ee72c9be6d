/*
 * Maps the index of the tapped blend-mode dialog item to a BlendMode and applies it to the active
 * layer as a SetBlendModeCommand passed to document.execute.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

import org.dorvoria.paint.layers.BlendMode;

final class BlendModeListener implements DialogInterface.OnClickListener
{
	private EditDocumentActivity activity;
	
	BlendModeListener(EditDocumentActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any index outside 0..4 keeps this default, so it applies NORMAL.
		BlendMode blend_mode = BlendMode.NORMAL;
		
		switch (which)
		{
		case 0: blend_mode = BlendMode.NORMAL; break;
		case 1: blend_mode = BlendMode.LIGHTEN; break;
		case 2: blend_mode = BlendMode.DARKEN; break;
		case 3: blend_mode = BlendMode.SCREEN; break;
		case 4: blend_mode = BlendMode.MULTIPLY; break;
		}
		  
		activity.document.execute(
				new SetBlendModeCommand(activity.document, 
						activity.document.getActiveLayerId(),
						blend_mode));	
	}

}
