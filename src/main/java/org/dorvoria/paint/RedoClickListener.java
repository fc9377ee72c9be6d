/*
 * Click handler that forwards each click to redo on the document held by the editor activity,
 * ignoring the view.
 */
package org.dorvoria.paint;

import android.view.View;

final class RedoClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;
	
	RedoClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Performs a redo on the document.
	 */
	@Override
	public final void onClick(View v) {
		activity.document.redo();
	}
}
