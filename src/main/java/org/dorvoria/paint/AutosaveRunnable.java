/*
 * Writes an autosave copy of the document unless a filter tool is active, holding the document's
 * lock while it writes. A successful write replaces the previous autosave path and clears the
 * dirty flag. A failure is reported instead. Either way the autosave timer restarts, but only when
 * the write was attempted.
 */
package org.dorvoria.paint;

import android.util.Log;

import java.io.File;

/**
 * Saves a crash-recoverable version of the work to disk.
 */
final class AutosaveRunnable implements Runnable
{
	private EditDocumentActivity activity;
	
	AutosaveRunnable(EditDocumentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Skip autosaving while a filter is active
		if (activity.activeTool != null)
		{
			Log.d(getClass().getName(), "Filter active. Autosaving delayed.");
		}
		else
		{			
			Log.d(getClass().getName(), "Waiting for workspace lock...");
					
			synchronized(activity.document)
			{
				Log.d(getClass().getName(), "Have workspace lock.");
				try
				{
					Log.d(getClass().getName(), "Creating autosave file...");
					File path = activity.writeDocument();
					activity.replaceAutosavePath(path);
					Log.d(getClass().getName(), "Replaced previous autosave file with " + path);
					activity.document.clearDirty();
				}
				catch (Exception e)
				{
					activity.reportFatalError(e, "Error saving autosave file.");
				}
			
				// Runs after the catch, so the timer restarts even when the write failed. A
				// skipped autosave while a filter is active does not reach this line.
				activity.autosaveTimer.reset();
			}
		}
	}
}
