/*
 * Flattens the open document and sets its composite bitmap as the system wallpaper through
 * WallpaperManager. An IOException goes to reportFatalError.
 */
package org.dorvoria.paint;

import android.app.Activity;
import android.app.WallpaperManager;

import java.io.IOException;

final class SetWallpaperTask implements Runnable {
	private final Activity activity;
	private EditDocumentActivity editor;
	
	SetWallpaperTask(EditDocumentActivity editDocumentActivity, Activity activity) {
		this.editor = editDocumentActivity;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Runs outside the try, so an exception from flattening is not reported as a wallpaper
		// failure.
		editor.document.flatten();
		try {
			WallpaperManager.getInstance(activity).setBitmap(editor.document.getCompositeBitmap());
		} catch (IOException e) {
			editor.reportFatalError(e, "Failed to set wallpaper");
		}
	}

}
