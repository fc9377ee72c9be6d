/*
 * Handles every click of its menu item by having the activity autosave and open the pro app;
 * returning true marks the click as consumed.
 */
package org.dorvoria.paint;

import android.view.MenuItem;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private EditDocumentActivity activity;

    MenuItemClickListener(EditDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        activity.autosaveAndOpenProApp();
        return true;
    }
}
