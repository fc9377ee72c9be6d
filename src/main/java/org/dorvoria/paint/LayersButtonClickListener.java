/*
 * Shows the layers help text through showOnceHelp under a fixed key, then toggles the layer panels
 * on every click.
 */
package org.dorvoria.paint;

import android.view.View;

import org.dorvoria.fresco.pro.R;

final class LayersButtonClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;
	
	LayersButtonClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String message = activity.context.getResources().getString(R.string.layers_help_message);
		activity.showOnceHelp("layers_help_popup_shown", message);
		activity.toggleLayerPanels();
	}
}
