package org.dorvoria.paint;

import android.view.View;

final class DialogZeroClickListener implements View.OnClickListener {
	private EditDocumentActivity activity;

	DialogZeroClickListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.showDialog(0);
	}
}
