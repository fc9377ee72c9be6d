package org.dorvoria.paint;

import android.content.Intent;
import android.provider.MediaStore;

final class PickImageRunnable implements Runnable {
    private EditDocumentActivity activity;

    PickImageRunnable(EditDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Picks from the user's images on external storage. The result comes back to
        // onActivityResult with request code 0.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 0);
    }
}
