/*
 * Opens the activity's dialog with id 0 on each click; the clicked view is ignored.
 */
package org.dorvoria.paint;

import android.view.View;

final class ConfigureToolClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;

	ConfigureToolClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.showDialog(0);
	}
}
