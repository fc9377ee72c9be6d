/*
 * Writes the document through the activity. Any Throwable is reported as a recoverable error
 * asking the user to retry, instead of being propagated.
 */
package org.dorvoria.paint;

final class SaveCopyRunnable implements Runnable {
    private EditDocumentActivity activity;

    SaveCopyRunnable(EditDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.writeDocument();
        } catch (Throwable t) {
            activity.reportRecoverableError(t, "Error saving. Please try again.");
        }
    }
}
