/*
 * Handles a drop in the layer list. The source and target rows are turned into layer ids, then
 * into document indices, and a MoveLayerCommand runs only when the two differ.
 */
package org.dorvoria.paint;

import com.commonsware.cwac.tlv.DropListener;

final class LayerReorderListener implements DropListener {
	private EditDocumentActivity activity;
	
	LayerReorderListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrop(int from, int to) {
		int left = (Integer) activity.layerList.getItemAtPosition(from);
		int right = (Integer) activity.layerList.getItemAtPosition(to);
		
		int lIndex = activity.document.indexOfLayer(left);
		int rIndex = activity.document.indexOfLayer(right);

		if (lIndex != rIndex) {
			activity.document.execute(new MoveLayerCommand(activity.document, lIndex, rIndex));
			// Activates the layer that sits at rIndex once the move has run.
			activity.document.setActiveLayer(activity.document.getLayer(rIndex).getId());
		}
	}

}
