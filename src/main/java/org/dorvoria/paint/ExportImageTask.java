/*
 * Flattens the open document, writes its composite bitmap as a PNG to a new temporary file in the
 * app's tmp directory, and passes that path to PaintUtils.shareFile as image/png. An IOException
 * goes to reportFatalError.
 */
package org.dorvoria.paint;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.dorvoria.paint.util.PaintUtils;

final class ExportImageTask implements Runnable {
	private EditDocumentActivity activity;
	
	ExportImageTask(EditDocumentActivity editDocumentActivity) {
		this.activity = editDocumentActivity;
	}
	
	@Override
	public final void run() {
		try {
			// createTempFile makes a new, unique name for each export, so repeated exports don't
			// overwrite each other.
			File imageFile = File.createTempFile("Fresco", ".png", new File(StoragePaths.getTmpDir()));

			String path = imageFile.getAbsolutePath();
			activity.document.flatten();
			PaintUtils.saveBitmap(activity.context, activity.document.getCompositeBitmap(), path, false);

			Log.d(this.getClass().getName(), "Exported image to " + path);
			PaintUtils.shareFile(activity.context, path, "image/png");
		} catch (IOException e) {
			activity.reportFatalError(e, "Failed to export image.");
		}
	}

}
