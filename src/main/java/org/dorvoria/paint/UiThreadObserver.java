/*
 * Observer that posts its callback to the activity's UI thread on every notification and ignores
 * the observable and the data.
 */
package org.dorvoria.paint;

import java.util.Observable;
import java.util.Observer;

final class UiThreadObserver implements Observer {
	private final Runnable callback;
	
	private EditDocumentActivity activity;
	
	UiThreadObserver(EditDocumentActivity activity, Runnable callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public final void update(Observable observable, Object data) {
		activity.runOnUiThread(callback);
	}
	
}
