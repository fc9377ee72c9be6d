/*
 * Opens the document whose File the gallery adapter holds at the tapped position.
 */
package org.dorvoria.paint;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	private GalleryActivity activity;
	
	GalleryItemClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs the adapter's items to be File objects; any other type throws
		// ClassCastException.
		File file = (File) parent.getAdapter().getItem(position);
		GalleryActivity.openDocument(activity, file);
	}

}
