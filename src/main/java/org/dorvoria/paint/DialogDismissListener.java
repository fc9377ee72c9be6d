package org.dorvoria.paint;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener
{
	private EditDocumentActivity activity;
	
	DialogDismissListener(EditDocumentActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// Every dismissal, including back or an outside touch, reaches the activity's shared
		// handler.
		activity.checkAutosaveTimer();
	}
	
}
