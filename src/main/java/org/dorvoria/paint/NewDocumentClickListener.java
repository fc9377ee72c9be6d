package org.dorvoria.paint;

import android.view.View;

final class NewDocumentClickListener implements View.OnClickListener {
    private GalleryActivity activity;

    NewDocumentClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null file opens the editor on a new document.
        GalleryActivity.openDocument(activity, null);
    }
}
