package org.dorvoria.paint;

/**
 * Publishing starts only after any running autosave has completed.
 */
final class WaitAutosaveRunnable implements Runnable
{
	private EditDocumentActivity activity;

	WaitAutosaveRunnable(EditDocumentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Wait for autosave to complete
		activity.waitForAutosave();
		
		// Publish the user's copy of the file
		activity.publishDocument();
	}
}
