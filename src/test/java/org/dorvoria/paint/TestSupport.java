package org.dorvoria.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.dorvoria.fresco.pro.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app's screens the way the host does, and waits for the app's own threads.
 */
final class TestSupport {

    /** Mounts external storage, then starts the gallery and waits until its list has loaded. */
    static ActivityController<GalleryActivity> startGallery() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<GalleryActivity> gallery =
                Robolectric.buildActivity(GalleryActivity.class).setup();
        waitFor(() -> gallery.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return gallery;
    }

    /** Taps "New document" in the gallery and starts the editor from the intent that it sent. */
    static ActivityController<EditDocumentActivity> startEditor() throws InterruptedException {
        GalleryActivity gallery = startGallery().get();
        gallery.findViewById(R.id.new_document_button).performClick();
        return startEditor(shadowOf(gallery).getNextStartedActivity());
    }

    /** Starts the editor from the given intent and waits until its views are set up. */
    static ActivityController<EditDocumentActivity> startEditor(Intent intent)
            throws InterruptedException {
        ActivityController<EditDocumentActivity> editor =
                Robolectric.buildActivity(EditDocumentActivity.class, intent).setup();
        waitFor(() -> editor.get().canvas != null);
        return editor;
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** Runs everything that is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
