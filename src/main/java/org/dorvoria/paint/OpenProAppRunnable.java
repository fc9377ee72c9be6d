package org.dorvoria.paint;

/**
 * Opens the Pro version of the app.
 */
final class OpenProAppRunnable implements Runnable
{
	private EditDocumentActivity activity;
	
	OpenProAppRunnable(EditDocumentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{		
		// Runs on the autosave dialog's worker thread, so the gallery's static helper, which may
		// show a toast, is posted to the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				GalleryActivity.openProApp(activity);
			}
		});
	}
}
