/*
 * Runs the activity's discardAndExit when the dialog button is pressed; the dialog and button
 * index are ignored.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

final class DiscardClickListener implements DialogInterface.OnClickListener
{
	private EditDocumentActivity activity;

	DiscardClickListener(EditDocumentActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.discardAndExit();
	}
}
