/*
 * Writes the document to a new path, then deletes the previously edited archive and the autosave
 * file and clears the dirty flag. When finishing, it clears the stored editing path and closes the
 * activity. Otherwise it stores the new path as the document being edited. Any failure is reported
 * through reportFatalError.
 */
package org.dorvoria.paint;

import android.util.Log;

import java.io.File;

final class SaveDocumentRunnable implements Runnable
{
	private EditDocumentActivity activity;
	private final boolean finishAfterSave;
	
	SaveDocumentRunnable(EditDocumentActivity activity, boolean finishAfterSave) 
	{
		this.activity = activity;
		this.finishAfterSave = finishAfterSave;			
	}

	@Override
	public final void run()
	{
		try
		{
			Log.d(getClass().getName(), "Saving new document");
			File newPath = activity.writeDocument();
			// Read only after the new write, so if writeDocument throws, the previous version is
			// never deleted.
			String old = StoragePaths.getEditingPath(activity.context);
		
			// Delete the previous version of the document
			Log.d(getClass().getName(), "Deleting previous document version: " + old);
			if (old != null)
			{
				StoragePaths.deleteArchiveDirectory(new File(old));
			}

			// Delete the autosave file - there is no more restore info
			Log.d(getClass().getName(), "Deleting autosave document");
			try
			{
				// A failure here is caught on its own, so the dirty flag and editing path are
				// still updated.
				activity.replaceAutosavePath(null);
			}
			catch (Exception e)
			{
				activity.reportFatalError(e, "Problem updating autosave file.");
			}
			
			// Prevent further autosaving...
			activity.document.clearDirty();
						
			// Set a new path (or exit)
			if (this.finishAfterSave)
			{
				StoragePaths.setEditingPath(activity.context, null);
				activity.finish();
			}
			else
			{
				StoragePaths.setEditingPath(activity.context, newPath.getAbsolutePath());
				Log.d(getClass().getName(), "Document being edited updated: " + newPath.getAbsolutePath());
			}
		}
		catch (Throwable e)
		{
			activity.reportFatalError(e, "Problem saving file. Please try again.");
		}
	}
}
