/*
 * On run, deletes a document's archive directory, removes the file from the list adapter, and
 * posts an adapter refresh to the UI thread.
 */
package org.dorvoria.paint;

import java.io.File;

final class DeleteDocumentRunnable implements Runnable {
    private final File file;
    final ConfirmDeleteListener owner;

    DeleteDocumentRunnable(ConfirmDeleteListener owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        StoragePaths.deleteArchiveDirectory(file);
        owner.activity.adapter.removeFile(file);

        owner.activity.runOnUiThread(new AdapterRefreshRunnable(this));
    }
}
