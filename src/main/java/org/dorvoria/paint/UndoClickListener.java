/*
 * Click handler that forwards each click to undo on the document held by the editor activity,
 * ignoring the view.
 */
package org.dorvoria.paint;

import android.view.View;

final class UndoClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;
	
	UndoClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Performs an undo on the document.
	 */
	@Override
	public final void onClick(View v) {
		activity.document.undo();
	}

}
