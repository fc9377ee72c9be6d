/*
 * Dialog button listener that opens the pro search page through MarketLinks using its stored
 * context. It ignores which button and which dialog sent the click.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.content.DialogInterface;

import org.dorvoria.core.MarketLinks;

final class MoreAppsClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    MoreAppsClickListener(Context context) {
        this.context = context;
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MarketLinks.openProSearch(context);
    }
}
