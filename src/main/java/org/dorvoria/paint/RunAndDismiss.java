/*
 * Runs a task and then dismisses a dialog, both on the calling thread, so the dialog stays open
 * until the task returns.
 */
package org.dorvoria.paint;

import android.app.Dialog;

final class RunAndDismiss implements Runnable {
    private final Runnable task;
    private final Dialog dialog;

    RunAndDismiss(final Runnable task, final Dialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        task.run();
        dialog.dismiss();
    }
}
