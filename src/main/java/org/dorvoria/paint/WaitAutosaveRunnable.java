package org.dorvoria.paint;

/**
 * Clears the activity's autosaving flag only after any running autosave has completed.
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
		
		// Let a later autosave show its dialog again
		activity.finishAutosaveWait();
	}
}
