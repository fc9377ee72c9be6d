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
		// Delegates to the gallery's static helper, passing this activity.
		GalleryActivity.openProApp(activity);
	}
}
