package org.dorvoria.paint;

import android.app.Dialog;

final class DismissDialogRunnable implements Runnable {
	private final boolean refreshLayers;
	private final Runnable action;
	private final Dialog dialog;
	
	private EditDocumentActivity activity;
	
	DismissDialogRunnable(EditDocumentActivity editDocumentRunnable, boolean needsRefresh, Runnable callback, Dialog dialog) {
		this.activity = editDocumentRunnable;
		this.refreshLayers = needsRefresh;
		this.action = callback;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		// The layer panel refresh runs before the lock is taken.
		if (this.refreshLayers) {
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
