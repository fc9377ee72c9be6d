/*
 * Opens dialog 1 on the activity whenever the palette view is clicked.
 */
package org.dorvoria.paint;

import android.view.View;

final class PaletteClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;

	PaletteClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.showDialog(1);
	}
}
