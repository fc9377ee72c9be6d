/*
 * Handles the confirming click of a delete dialog. It shows a progress dialog, then runs a
 * DeleteDocumentRunnable for the file on a new thread, and RunAndDismiss closes the progress
 * dialog once the deletion returns.
 */
package org.dorvoria.paint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;
    private final File file;

    ConfirmDeleteListener(final GalleryActivity activity, final File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = activity.context;
        DeleteDocumentRunnable deleteTask = new DeleteDocumentRunnable(this, file);
        Dialog progressDialog = GalleryActivity.showProgressDialog(context, "Deleting...");
        Runnable sequence = new RunAndDismiss(deleteTask, progressDialog);
        // Deletion runs on its own thread, so the click handler returns at once.
        new Thread(sequence).start();
    }
}
