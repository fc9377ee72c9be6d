/*
 * When the colour dialog closes, copies its selected colour into the document's overlay colour,
 * refreshes the palette display, then runs the autosave timer check.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

import org.dorvoria.paint.dialogs.ColorDialog;

final class ColorDismissListener implements DialogInterface.OnDismissListener
{
	private EditDocumentActivity activity;
	private final ColorDialog colorDialog;
	
	ColorDismissListener(EditDocumentActivity activity, ColorDialog colorDialog)
	{
		this.activity = activity;
		this.colorDialog = colorDialog;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// Read on every dismissal, so whatever colour the dialog reports is applied however it was
		// closed.
		int color = colorDialog.getSelectedColor();
		activity.document.setOverlayColor(color);
		activity.updatePaletteColour();
		activity.checkAutosaveTimer();
	}
}
