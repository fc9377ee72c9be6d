package org.dorvoria.paint;

import android.view.View;

final class ClearSelectionClickListener implements View.OnClickListener {
    private GalleryActivity activity;

    ClearSelectionClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passing null clears the current selection.
        activity.triggerSelection(null);
    }
}
