/*
 * Saves the document with exit requested when the dialog button is pressed; the button index is
 * not checked.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

final class SaveAndExitClickListener implements DialogInterface.OnClickListener
{
	private EditDocumentActivity activity;
	
	SaveAndExitClickListener(EditDocumentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.saveDocument(true);
	}
}
