package org.dorvoria.paint;

import android.view.View;

final class GalleryNewDocumentListener implements View.OnClickListener {
	private GalleryActivity activity;
	
	GalleryNewDocumentListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows the credits dialog using the gallery's context.
	 */
	@Override
	public final void onClick(View v) {
		EditDocumentActivity.showCreditsDialog(activity.context);
	}
	
}
