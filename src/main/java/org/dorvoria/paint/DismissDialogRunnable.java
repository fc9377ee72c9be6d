package org.dorvoria.paint;

import android.app.Dialog;

final class DismissDialogRunnable implements Runnable {
	private final boolean autosaveFirst;
	private final Runnable action;
	private final Dialog dialog;
	
	private EditDocumentActivity activity;
	
	DismissDialogRunnable(EditDocumentActivity activity, boolean autosaveFirst, Runnable action, Dialog dialog) {
		this.activity = activity;
		this.autosaveFirst = autosaveFirst;
		this.action = action;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		// The autosave runs before the lock is taken.
		if (this.autosaveFirst) {
			activity.autosaveAndWait();
		}
		
		// With no document there is nothing to lock on. Otherwise the action and dismiss run while
		// holding the document's monitor, so they can't interleave with other code synchronizing
		// on it.
		if (activity.document == null) {
			action.run();
			dialog.dismiss();
		} else {
			// Run the action while holding the document lock
			synchronized (activity.document) {
				action.run();
				dialog.dismiss();
			}
		}
	}
	
}
