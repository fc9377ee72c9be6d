package org.dorvoria.paint;

import android.util.Log;

import com.commonsware.cwac.tlv.f;

final class LayerDragListener implements f {
	private EditDocumentActivity activity;
	
	LayerDragListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only logs. A drag changes no state until the drop.
	 */
	@Override
	public final void a() {
		Log.d("", "dragging");
	}

}
