package org.dorvoria.paint;

import android.view.View;

final class ApplyToolClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;

	ApplyToolClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Applies the active tool. The clicked view is not used.
		activity.commitActiveTool(true);
	}
}
