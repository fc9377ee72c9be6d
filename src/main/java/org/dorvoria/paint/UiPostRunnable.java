/*
 * Posts a ViewRedrawer that wraps this runnable to the activity's UI thread, so run can be called
 * from any thread.
 */
package org.dorvoria.paint;

final class UiPostRunnable implements Runnable {
	final EditDocumentActivity activity;

	UiPostRunnable(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.runOnUiThread(new ViewRedrawer(this));
	}
}
