package org.dorvoria.paint;

import android.view.View;

final class EditorLayersClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;
	
	EditorLayersClickListener(EditDocumentActivity activity) {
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
