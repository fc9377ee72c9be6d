/*
 * Drag callback for the layer list. It only logs each drag and changes no state.
 */
package org.dorvoria.paint;

import android.util.Log;

import com.commonsware.cwac.tlv.DragListener;

final class LayerDragListener implements DragListener {
	private EditDocumentActivity activity;
	
	LayerDragListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDrag() {
		Log.d("", "dragging");
	}

}
