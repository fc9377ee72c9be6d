/*
 * Shows a short toast with the message prefixed by "Error: ", and finishes the activity when
 * finishOnError is set.
 */
package org.dorvoria.paint;

import android.widget.Toast;

final class ShowErrorRunnable implements Runnable {
    private final String message;
    private final boolean finishOnError;
    private EditDocumentActivity activity;

    ShowErrorRunnable(EditDocumentActivity activity, String message, boolean finishOnError) {
        this.activity = activity;
        this.message = message;
        this.finishOnError = finishOnError;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, "Error: " + message, Toast.LENGTH_SHORT).show();
        if (finishOnError) {
            activity.finish();
        }
    }
}
