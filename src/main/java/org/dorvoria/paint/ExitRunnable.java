package org.dorvoria.paint;

/**
 * Clears the autosave file and closes the activity.
 */
final class ExitRunnable implements Runnable
{
	private EditDocumentActivity activity;
	
	ExitRunnable(EditDocumentActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// A null path clears the autosave file instead of writing one.
		activity.replaceAutosavePath(null);
		activity.finish();
	}
}
