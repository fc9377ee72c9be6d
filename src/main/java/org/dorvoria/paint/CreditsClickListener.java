/*
 * Click handler that opens the credits dialog with the gallery activity's context.
 */
package org.dorvoria.paint;

import android.view.View;

final class CreditsClickListener implements View.OnClickListener {
	private GalleryActivity activity;
	
	CreditsClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		EditDocumentActivity.showCreditsDialog(activity.context);
	}
	
}
