package org.dorvoria.paint;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
	private GalleryActivity activity;
	
	GalleryClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Opens the pro app's market page from the upgrade banner.
	 */
	@Override
	public final void onClick(View v) {
		GalleryActivity.openProApp(activity);
	}
}
