/*
 * Makes the tapped row's layer active. List items are layer ids stored as Integer, not document
 * positions.
 */
package org.dorvoria.paint;

import android.view.View;
import android.widget.AdapterView;

final class LayerSelectListener implements AdapterView.OnItemClickListener {
	private EditDocumentActivity activity;
	
	LayerSelectListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int layerId = (Integer) activity.layerList.getItemAtPosition(position);
		activity.document.setActiveLayer(layerId);
	}
}
