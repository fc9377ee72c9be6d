/*
 * Runnable that, through its owner's activity, asks the editing canvas to redraw and then builds
 * its drawing cache, logging each step.
 */
package org.dorvoria.paint;

import android.util.Log;

final class ViewRedrawer implements Runnable {

	private UiPostRunnable owner;

	ViewRedrawer(UiPostRunnable uiPostRunnable) {
		this.owner = uiPostRunnable;
	}

	@Override
	public final void run() {
		Log.d("", "callback.......");
		owner.activity.canvas.postInvalidate();
		Log.d("", "callback 1.......");
		owner.activity.canvas.buildDrawingCache();
		Log.d("", "callback 2.......");
		Log.d("", "callback done.......");
	}

}
