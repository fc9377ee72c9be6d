package org.dorvoria.paint;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;

	ActivityClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Forwards every click to access$1800. The clicked view is not used.
		EditDocumentActivity.access$1800(this.activity);
	}
}
