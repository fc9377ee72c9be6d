/*
 * Starts the editor. It waits for any autosave, creates storage directories, and then either loads
 * a saved document or creates a blank white one sized to the display. It then opens an undo group,
 * loads brush masks according to the license, and restores tool settings. Only after all of that
 * does it publish the workspace to the editor and post view setup to the UI thread. Any failure
 * destroys the partly built workspace and is reported as fatal, so the editor's document stays
 * null.
 */
package org.dorvoria.paint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.MemoryLogger;
import org.dorvoria.paint.util.PaintUtils;

final class EditorStartRunnable implements Runnable {
    final EditDocumentActivity editor;
    private final Activity activity;

    EditorStartRunnable(EditDocumentActivity editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Wait for any previous autosave.
        editor.waitForAutosave();
        // The document stays null until the fully prepared workspace is assigned near the end, so
        // an early return or failure leaves no document set.
        editor.document = null;

        try {
            StoragePaths.initDirectories();
        } catch (Exception e) {
            editor.reportFatalError(e, "Error accessing SD card.");
            // A directory failure is reported as fatal before any workspace is built.
            return;
        }

        final Workspace document = new Workspace(activity);
        try {
            // The config is used only when a blank document is created.
            final Bitmap.Config config = Bitmap.Config.ARGB_8888;

            final String autosavePath = StoragePaths.getAutosavePath(activity);
            String loadPath = StoragePaths.getEditingPath(activity);
            // When both paths exist, the autosave path wins over the editing path.
            if (autosavePath != null) {
                loadPath = autosavePath;
            }
            if (loadPath != null) {
                DocumentIo.loadDocument(document, loadPath);

                // Now that it's loaded, clear the editing path so we don't try to
                // reload it next time. The autosave document path is not cleared.
                StoragePaths.setEditingPath(activity, null);
                StoragePaths.getAutosavePath(activity);

                // Check if we're over the layer limit.
                if (document.getLayerCount() > PaintUtils.getDesiredThreadCount()) {
                    throw new RuntimeException("Layer limit exceeded.");
                }
            } else {
                final Display display = editor.getWindowManager().getDefaultDisplay();
                final int displayWidth = display.getWidth();
                int displayHeight = display.getHeight();
                // Free builds without an active trial lose PaintUtils.scaleByDensity(48) pixels of
                // canvas height; pro and trial builds use the full display height.
                if (LicenseCheck.isFree() && !LicenseCheck.isTrialActive()) {
                    displayHeight = (int) (displayHeight - PaintUtils.scaleByDensity(48.0F));
                }

                document.reset(displayWidth, displayHeight, config, Color.WHITE);
                // Add initial layer.
                document.addLayerAndGetId();
            }
            // The undo group opens after loading or reset, so neither of them is part of it.
            document.beginUndoGroup();

            final int[] minimalBrushes = new int[]{R.drawable.noise1_brush, R.drawable.circle1_brush, R.drawable.circle2_brush};
            final int[] allBrushes = new int[]{R.drawable.circle1_brush, R.drawable.circle2_brush, R.drawable.noise1_brush, R.drawable.noise2_brush, R.drawable.noise3_brush, R.drawable.oval1_brush, R.drawable.calligraphic1_brush, R.drawable.square1_brush, R.drawable.square2_brush, R.drawable.jagged1_brush, R.drawable.jagged3_brush, R.drawable.dots2_brush};

            // Load the drawing tools.
            if (LicenseCheck.isPro()) {
                for (int drawableId : allBrushes) {
                    document.loadMask(drawableId);
                }
            } else {
                for (int drawableId : minimalBrushes) {
                    document.loadMask(drawableId);
                }
            }

            EditDocumentActivity.restoreToolSettings(activity, document);

            editor.document = document;

            MemoryLogger.logMemoryUsage();

            // Views are built on the UI thread only after editor.document holds the finished
            // workspace.
            editor.runOnUiThread(new InitViewsRunnable(this));
        } catch (Throwable t) {
            try {
                document.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.reportFatalError(t, "Problem starting editor");
        }
    }
}
