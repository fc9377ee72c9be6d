/*
 * Click handler that passes each click to the editor activity's layer options dialog; the clicked
 * view is not used.
 */
package org.dorvoria.paint;

import android.view.View;

final class EditLayersClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;
	
	EditLayersClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Opens the layer options menu.
	 */
	@Override
	public final void onClick(View v) {
		activity.showLayerOptionsDialog();
	}

}
