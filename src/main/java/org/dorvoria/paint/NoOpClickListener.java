/*
 * Dialog button listener whose click does nothing, for buttons that need only to dismiss their
 * dialog.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Does nothing.
     *
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
