package org.dorvoria.paint;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
	private GalleryActivity activity;
	
	GalleryClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Starts image picking from the gallery screen.
	 */
	@Override
	public final void onClick(View v) {
		GalleryActivity.pickImage(activity);
	}
}
