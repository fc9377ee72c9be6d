package org.dorvoria.paint;

final class SaveDocumentRunnable implements Runnable {
    private EditDocumentActivity activity;

    SaveDocumentRunnable(EditDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.saveDocument();
        } catch (Throwable t) {
            // Throwable is caught so that any failure, including OutOfMemoryError, becomes a
            // message.
            activity.reportError(t, "Error saving. Please try again.");
        }
    }
}
