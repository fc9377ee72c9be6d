/*
 * Lists the document archives on a background thread and then, on the UI thread, shows either the
 * gallery grid with a new adapter or an empty label. The documents field carries the result from
 * doInBackground to onPostExecute; null there means listing failed.
 */
package org.dorvoria.paint;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.util.Profiler;

final class DocumentLoadTask extends AsyncTask {

	private GalleryActivity activity;
	private File[] documents;

	DocumentLoadTask(GalleryActivity activity) {
		this.activity = activity;
	}

	private Integer loadDocuments() {
		Profiler profiler = new Profiler();
		try {
			StoragePaths.initDirectories();
			profiler.logSubtask("init paths");

			documents = DocumentIo.listArchives();
			profiler.logSubtask("get all documents");
		} catch (IOException e) {
			e.printStackTrace();
			documents = null;
		}
		// The returned value is not used; the outcome is kept in documents.
		return 0;
	}

	@Override
	protected final Object doInBackground(Object[] input) {
		return loadDocuments();
	}

	@Override
	protected final void onProgressUpdate(Object[] value) {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A failed listing shows an error dialog and then falls through to the empty-label case
		// below.
		if (documents == null) {
			String errorString = "There was a problem accessing the SD card. "
					+ "Please check your SD card is accessible and try again.";
			EditDocumentActivity.showMessageDialog(activity, errorString);
		}
		activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);

		if (documents == null || documents.length == 0) {
			activity.gridView.setVisibility(View.GONE);
			activity.emptyLabel.setVisibility(View.VISIBLE);
		} else {
			activity.gridView.setVisibility(View.VISIBLE);
			activity.emptyLabel.setVisibility(View.GONE);
			activity.adapter = new DocumentAdapter(activity.context, documents);
			activity.gridView.setAdapter(activity.adapter);
		}
	}
}
