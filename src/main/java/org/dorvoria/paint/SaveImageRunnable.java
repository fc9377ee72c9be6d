/*
 * Exports the document as a PNG. It creates a new temporary file in the export directory, flattens
 * the document, and saves the composite bitmap to that file's path. Any failure is reported as
 * recoverable.
 */
package org.dorvoria.paint;

import android.app.Activity;

import java.io.File;

import org.dorvoria.paint.util.PaintUtils;

final class SaveImageRunnable implements Runnable {
    private EditDocumentActivity editor;
    private final Activity activity;

    SaveImageRunnable(EditDocumentActivity editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // createTempFile adds a unique part between the prefix and .png, so an earlier export
            // is not overwritten.
            File targetFile = File.createTempFile("Fresco", ".png", new File(StoragePaths.getExportDir()));
            final String absolutePath = targetFile.getAbsolutePath();

            // The composite bitmap is read only after flatten has run.
            editor.document.flatten();

            PaintUtils.saveBitmap(activity, editor.document.getCompositeBitmap(),
                    absolutePath, true);
        } catch (Throwable t) {
            editor.reportRecoverableError(t, "Error saving image.");
        }
    }
}
