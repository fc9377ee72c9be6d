package org.dorvoria.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.dorvoria.fresco.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher screen, GalleryActivity, the way the host starts it, with external
 * storage mounted, and writes what its window shows to target/screens/gallery.png. With
 * -Dstart.editor=true it then taps "New document" and starts the editor from the intent that the
 * gallery sent, writing target/screens/editor.png.
 *
 * mvn test -Dtest=AppStart [-Dstart.editor=true]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GalleryActivity gallery = TestSupport.startGallery().get();
        save(gallery, "gallery.png");

        if (Boolean.getBoolean("start.editor")) {
            gallery.findViewById(R.id.new_document_button).performClick();
            Intent next = shadowOf(gallery).getNextStartedActivity();
            save(TestSupport.startEditor(next).get(), "editor.png");
        }
    }

    /** Draws the activity's window into a PNG under target/screens. */
    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(dir, name).getAbsolutePath());
    }
}
