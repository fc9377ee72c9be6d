/*
 * Runs the activity's autosave timer check whenever the brush dialog is dismissed, however it was
 * closed.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

final class BrushDialogDismissListener implements DialogInterface.OnDismissListener
{
	private EditDocumentActivity activity;
	
	BrushDialogDismissListener(EditDocumentActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		activity.checkAutosaveTimer();
	}
	
}
