/*
 * Exercises the gallery screen against drawings written through DocumentIo.archiveDocument, so
 * listing, thumbnails, opening, deleting and error dialogs all see real archive folders. Each test
 * remounts storage and rebuilds the folders, saves drawings with save, then starts the gallery. It
 * drives the gallery's grid, buttons and dialogs, and checks the started intents, the StoragePaths
 * preferences and the files left on disk. A few tests call StoragePaths and DocumentIo directly to
 * pin down their ordering and deletion rules.
 */
package org.dorvoria.paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;


import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.layers.Workspace;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 7: the gallery's jobs, with drawings saved by the app's own DocumentIo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Substring expected in both storage error dialogs.
     */
    private static final String SD_CARD_ERROR = "problem accessing the SD card";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test has its own storage, so the folders are set up again, as in a new process. */
    @Before
    public void mountStorage() throws Exception {
        // sdCardRoot is a static field. Clearing it by reflection makes initDirectories derive the
        // folders again from this test's fresh storage.
        Field root = StoragePaths.class.getDeclaredField("sdCardRoot");
        root.setAccessible(true);
        root.set(null, null);
        // Storage is marked mounted before initDirectories runs against it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.initDirectories();
    }

    /** Saves a 40x30 drawing filled with the colour, the way the editor archives a document. */
    private File save(int color) throws IOException {
        Workspace document = new Workspace(context);
        // The background is white, but layer 0 is then filled edge to edge with the colour, so any
        // thumbnail pixel shows it.
        document.reset(40, 30, Bitmap.Config.ARGB_8888, Color.WHITE);
        document.addLayerAndGetId();
        document.getLayer(0).getBitmap().eraseColor(color);
        // archiveDocument returns the drawing's own folder inside the archive. Tests use that
        // folder as the item the grid lists and the path it opens.
        File dir = DocumentIo.archiveDocument(document);
        // The workspace is destroyed once written, so the drawing survives only as its archive on
        // disk.
        document.destroy();
        return dir;
    }

    private static Bitmap thumbnail(GridView grid, int i) {
        ImageView view = grid.getChildAt(i).findViewById(R.id.document_imageview);
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        // Null until the thumbnail loader has set a bitmap drawable on the cell.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static boolean allThumbnailsLoaded(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (thumbnail(grid, i) == null) return false;
        // An empty grid counts as not loaded, so waitFor cannot pass before the cells exist.
        return grid.getChildCount() > 0;
    }

    private static File[] items(GridView grid) {
        // Reads the adapter rather than child views, so entries that are off screen are included.
        File[] files = new File[grid.getAdapter().getCount()];
        for (int i = 0; i < files.length; i++) files[i] = (File) grid.getAdapter().getItem(i);
        return files;
    }

    /** Listing: saved drawings show newest first, each with its own thumbnail loaded. */
    @Test
    public void listsDrawingsNewestFirstWithThumbnails() throws Exception {
        // Saved in the order red, green, blue, so blue is newest and must come first.
        File red = save(Color.RED), green = save(Color.GREEN), blue = save(Color.BLUE);
        GalleryActivity gallery = TestSupport.startGallery().get();
        GridView grid = gallery.findViewById(R.id.gridview);

        assertArrayEquals(new File[] { blue, green, red }, items(grid));
        assertEquals(View.GONE, gallery.findViewById(R.id.no_files_found_label).getVisibility());
        TestSupport.waitFor(() -> allThumbnailsLoaded(grid));
        int[] colors = { Color.BLUE, Color.GREEN, Color.RED };
        // Pixel (20,10) lies inside the 40 by 30 drawing, so each thumbnail must show its
        // drawing's fill in the same order as the files.
        for (int i = 0; i < 3; i++)
            assertEquals(colors[i], thumbnail(grid, i).getPixel(20, 10));
    }

    /** Listing: with nothing saved the "no files" label shows instead of the grid. */
    @Test
    public void showsNoFilesLabelWhenNothingIsSaved() throws Exception {
        GalleryActivity gallery = TestSupport.startGallery().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_files_found_label).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gridview).getVisibility());
    }

    /** Storage problems: an unmounted card or a missing archive folder shows the error dialog. */
    @Test
    public void storageProblemsShowTheErrorDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Built directly rather than through startGallery. The error appears during setup, and the
        // grid is never found.
        GalleryActivity unmounted = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(SD_CARD_ERROR));
        assertNull(unmounted.findViewById(R.id.gridview));
        // Dismissing the error with its positive button must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(unmounted.isFinishing());

        File archive = new File(StoragePaths.getArchiveDir());
        // .nomedia goes first because File.delete only removes an empty folder; the assertion
        // confirms the archive folder is gone.
        new File(archive, ".nomedia").delete();
        assertTrue(archive.delete());
        GalleryActivity gallery = TestSupport.startGallery().get();
        AlertDialog listingError = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object shows the listing failure raised its own error, rather than
        // the earlier one being found again.
        assertNotSame(dialog, listingError);
        assertTrue(shadowOf(listingError).getMessage().toString().contains(SD_CARD_ERROR));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_files_found_label).getVisibility());
    }

    /** New document: clears the editing and autosave paths; the editor starts on a blank page. */
    @Test
    public void newDocumentOpensTheEditorOnABlankPage() throws Exception {
        String saved = save(Color.RED).getPath();
        // Both paths point at a real drawing so the test can see New clear them.
        StoragePaths.setEditingPath(context, saved);
        StoragePaths.setAutosavePath(context, saved);
        GalleryActivity gallery = TestSupport.startGallery().get();

        gallery.findViewById(R.id.new_document_button).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditDocumentActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(StoragePaths.getEditingPath(context));
        assertNull(StoragePaths.getAutosavePath(context));

        // The editor started from the gallery's intent must open a fresh page: one layer, a white
        // background and every layer pixel transparent.
        Workspace page = TestSupport.startEditor(intent).get().document;
        assertEquals(1, page.getLayerCount());
        assertEquals(Color.WHITE, page.getBackgroundColor());
        Bitmap layer = page.getLayer(0).getBitmap();
        int[] pixels = new int[layer.getWidth() * layer.getHeight()];
        layer.getPixels(pixels, 0, layer.getWidth(), 0, 0, layer.getWidth(), layer.getHeight());
        for (int pixel : pixels) assertEquals(Color.TRANSPARENT, pixel);
    }

    /** Open: tapping a thumbnail sets that drawing as the editing path, clears the autosave. */
    @Test
    public void tappingAThumbnailOpensThatDrawing() throws Exception {
        // Colours with equal red and blue: Robolectric's bitmaps keep BGRA bytes, a device RGBA.
        File green = save(Color.GREEN), magenta = save(Color.MAGENTA);
        // Autosave points at the other drawing; the tap must clear it.
        StoragePaths.setAutosavePath(context, magenta.getPath());
        GalleryActivity gallery = TestSupport.startGallery().get();
        GridView grid = gallery.findViewById(R.id.gridview);

        // Position 1 holds green, because magenta was saved later and sorts first.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(green.getPath(), StoragePaths.getEditingPath(context));
        assertNull(StoragePaths.getAutosavePath(context));

        Workspace document =
                TestSupport.startEditor(shadowOf(gallery).getNextStartedActivity()).get().document;
        // The opened document keeps the saved 40 by 30 size and the green fill.
        assertEquals(40, document.getWidth());
        assertEquals(30, document.getHeight());
        assertEquals(Color.GREEN, document.getLayer(0).getBitmap().getPixel(20, 10));
    }

    /** Long press, Delete, and the confirmation: Cancel keeps the drawing, Delete removes it. */
    @Test
    public void deleteAsksFirstThenRemovesTheDrawing() throws Exception {
        File kept = save(Color.RED), doomed = save(Color.BLUE);
        GalleryActivity gallery = TestSupport.startGallery().get();
        GridView grid = gallery.findViewById(R.id.gridview);

        // The first cell is the blue drawing, saved last and so listed first.
        AlertDialog confirm = confirmDelete(grid);
        assertEquals("Permanently delete this item?", shadowOf(confirm).getMessage().toString());
        // The negative button cancels: the folder survives and both entries remain.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(doomed.exists());
        assertEquals(2, grid.getAdapter().getCount());

        confirmDelete(grid).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is awaited until the grid shrinks to one cell. Then both the folder and its
        // thumbnail file must be gone, and only the red drawing is listed.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertFalse(doomed.exists());
        assertFalse(new File(DocumentIo.thumbnailPath(doomed.getPath())).exists());
        assertArrayEquals(new File[] { kept }, items(grid));
        assertTrue(kept.exists());
    }

    /** Long-presses the first thumbnail and picks Delete; returns the confirmation dialog. */
    private static AlertDialog confirmDelete(GridView grid) {
        // performLongClick returns true only if a listener handled the press, which here opens the
        // actions dialog.
        assertTrue(grid.getChildAt(0).performLongClick());
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the actions list is Delete. Picking it opens the confirmation, which becomes
        // the latest dialog.
        shadowOf(actions).clickOnItem(0);
        TestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Info: shows the credits, whose "More apps" opens the market search. */
    @Test
    public void infoShowsCreditsWhoseMoreAppsOpensTheMarketSearch() throws Exception {
        GalleryActivity gallery = TestSupport.startGallery().get();
        gallery.findViewById(R.id.info_button).performClick();
        AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(credits.isShowing());
        // The credits dialog's positive button is the one labelled More apps.
        View moreApps = credits.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("More apps", ((TextView) moreApps).getText().toString());
        moreApps.performClick();
        TestSupport.idle();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the scheme and the start of the query are checked, not the search text.
        assertTrue(intent.getDataString().startsWith("market://search?q="));
    }

    /** Upgrade: the free edition's banner opens the pro app's market page. */
    @Test
    public void upgradeBannerOpensTheProAppsMarketPage() throws Exception {
        GalleryActivity gallery = TestSupport.startGallery().get();
        View banner = gallery.findViewById(R.id.upgrade_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The banner must target the exact details URI of the pro package.
        assertEquals("market://details?id=org.dorvoria.fresco.pro", intent.getDataString());
    }

    /** Fling: thumbnail loading pauses while the grid flings; the new rows load once it stops. */
    @Test
    public void flingPausesThumbnailLoadingUntilItStops() throws Exception {
        // Twenty-eight drawings give the grid more rows than fit on screen, so a fling can scroll
        // to cells not yet loaded.
        for (int i = 0; i < 28; i++) save(Color.GREEN);
        GalleryActivity gallery = TestSupport.startGallery().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        // All visible thumbnails load before the fling, so the later wait concerns only the new
        // rows.
        TestSupport.waitFor(() -> allThumbnailsLoaded(grid));

        ThumbnailLoader loader = gallery.adapter.thumbnailLoader;
        grid.fling(3000);
        // Loading must pause as soon as the fling starts.
        assertTrue(loader.paused);
        // Advances the main looper in 16 ms steps until the loader unpauses. It is capped at 500
        // steps, about 8 seconds of simulated time.
        for (int frame = 0; loader.paused && frame < 500; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The grid must actually have scrolled before the newly visible rows are waited on.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        TestSupport.waitFor(() -> allThumbnailsLoaded(grid));
    }

    /** Rule: only a folder directly inside the archive folder is deleted, none deeper or above. */
    @Test
    public void deleteArchiveDirectoryTakesOnlyDirectChildrenOfTheArchive() throws Exception {
        File drawing = save(Color.RED);
        File nested = new File(drawing, "nested");
        assertTrue(nested.mkdir());

        // A folder inside a drawing sits two levels under the archive and is refused, and so is
        // the archive folder itself; neither is removed.
        assertFalse(StoragePaths.deleteArchiveDirectory(nested));
        assertFalse(StoragePaths.deleteArchiveDirectory(new File(StoragePaths.getArchiveDir())));
        assertTrue(nested.exists() && drawing.exists());
    }

    /** Rule: archives list by modification time, newest first, folders only. */
    @Test
    public void listArchivesOrdersByModificationTimeNewestFirst() throws Exception {
        File archive = new File(StoragePaths.getArchiveDir());
        File a = new File(archive, "a"), b = new File(archive, "b"), c = new File(archive, "c");
        // Explicit timestamps two and one seconds apart make b newest, then c, then a, whatever
        // the creation order.
        long now = System.currentTimeMillis();
        for (File dir : new File[] { a, b, c }) assertTrue(dir.mkdir());
        assertTrue(a.setLastModified(now - 2000) && b.setLastModified(now)
                && c.setLastModified(now - 1000));
        // A plain file in the archive must be left out, since only folders are listed.
        assertTrue(new File(archive, "stray.png").createNewFile());

        assertArrayEquals(new File[] { b, c, a }, DocumentIo.listArchives());
    }
}
