/*
 * Runs one stored CanvasCommand on the activity's document when run, reading activity.document at
 * that moment rather than at construction.
 */
package org.dorvoria.paint;

final class AddActionRunnable implements Runnable {
    private final CanvasCommand action;
    private EditDocumentActivity activity;

    AddActionRunnable(EditDocumentActivity activity, CanvasCommand action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        activity.document.execute(action);
    }

}
