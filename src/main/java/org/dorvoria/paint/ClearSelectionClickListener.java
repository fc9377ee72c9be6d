package org.dorvoria.paint;

import android.view.View;

final class ClearSelectionClickListener implements View.OnClickListener {
    private GalleryActivity activity;

    ClearSelectionClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null file opens the editor on a new document.
        GalleryActivity.openDocument(activity, null);
    }
}
