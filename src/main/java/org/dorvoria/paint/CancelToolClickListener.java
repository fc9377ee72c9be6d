/*
 * Forwards a click on the cancel view to the activity's cancelToolEdit, whichever view was
 * clicked.
 */
package org.dorvoria.paint;

import android.view.View;

final class CancelToolClickListener implements View.OnClickListener 
{
	private EditDocumentActivity activity;
	CancelToolClickListener(EditDocumentActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		activity.cancelToolEdit();
	}
}
