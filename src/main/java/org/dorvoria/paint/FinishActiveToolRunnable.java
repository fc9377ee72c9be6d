package org.dorvoria.paint;

/**
 * Finishes the active filter: waits for it, adds it to the document when committing, then clears
 * it.
 */
final class FinishActiveToolRunnable implements Runnable
{
	private final boolean commit;
	private EditDocumentActivity activity;
	
	FinishActiveToolRunnable(EditDocumentActivity activity, boolean commit)
	{
		this.activity = activity;
		this.commit = commit;
	}
	
	@Override
	public final void run()
	{
		try
		{
			// Blocks until the filter finishes, so history gets the completed result.
			activity.activeTool.waitForCompletion();

			// Add the filter to the undo history
			if (this.commit)
			{
				activity.document.execute(activity.activeTool);
			}
		}
		catch (Exception e)
		{
			activity.reportFatalError(e, "Error applying filter");
		}
		
		// The tool is cleared even when waiting or committing fails, and also when commit is
		// false.
		activity.clearActiveTool();
	}
}
