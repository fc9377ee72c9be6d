package org.dorvoria.paint;

import static org.dorvoria.paint.TestSupport.idle;
import static org.dorvoria.paint.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.dorvoria.fresco.pro.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, the editor's files: save, copy, back key, autosave, import, export, other screens. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilesTest {
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000;
    private ActivityController<EditDocumentActivity> controller;
    private EditDocumentActivity editor;

    /** Each test has its own external storage, so the app makes its folders again. */
    @Before
    public void forgetFolders() throws Exception {
        field(StoragePaths.class, "sdCardRoot").set(null, null);
    }

    /** Save writes the drawing to the archive and replaces the version saved before and the autosave. */
    @Test
    public void saveReplacesPreviousVersionAndAutosave() throws Exception {
        start(null);
        fill();
        autosave();
        File autosave = new File(autosavePath());
        pick(R.id.save_menu);
        File first = new File(editingPath());
        assertEquals(new File(StoragePaths.getArchiveDir()), first.getParentFile());
        assertEquals(GREEN, png(new File(first, "layer_0.png")).getPixel(5, 5));
        assertFalse(autosave.exists());
        assertNull(autosavePath());
        assertFalse(editor.document.isDirty());
        pick(R.id.save_menu);
        assertFalse(first.exists());
        assertEquals(1, archives().length);
        assertEquals(archives()[0].getPath(), editingPath());
    }

    /** Save a copy writes a new archive folder and keeps the editing path. */
    @Test
    public void saveCopyAddsFolderKeepsEditingPath() throws Exception {
        start(null);
        fill();
        pick(R.id.save_menu);
        String saved = editingPath();
        pick(R.id.save_copy_menu);
        assertEquals(2, archives().length);
        assertEquals(saved, editingPath());
        assertTrue(new File(saved).exists());
    }

    /** Back cancels the active tool first; then, on a clean drawing with no autosave, it exits. */
    @Test
    public void backCancelsToolThenExits() throws Exception {
        start(null);
        pick(R.id.freeform_transform_layer_menu);
        back();
        assertNull(editor.activeTool);
        assertEquals(View.GONE, editor.findViewById(R.id.effects_panel).getVisibility());
        assertFalse(editor.isFinishing());
        back();
        assertTrue(editor.isFinishing());
    }

    /** Back on a dirty drawing asks Save / Discard / Cancel; Cancel stays, Save saves and exits. */
    @Test
    public void backOnDirtyDrawingAsksThenSaves() throws Exception {
        start(null);
        fill();
        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Discard", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Cancel", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        click(ask, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        back();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitProgress();
        assertEquals(1, archives().length);
        assertEquals(GREEN, png(new File(archives()[0], "layer_0.png")).getPixel(5, 5));
        assertNull(editingPath());
        assertTrue(editor.isFinishing());
    }

    /** Discard drops the autosave and exits. */
    @Test
    public void backDiscardDropsAutosave() throws Exception {
        start(null);
        fill();
        autosave();
        File autosave = new File(autosavePath());
        back();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        waitProgress();
        assertNull(autosavePath());
        assertFalse(autosave.exists());
        assertTrue(editor.isFinishing());
    }

    /** Pausing autosaves a dirty drawing to the archive; the next start recovers it, ahead of the
     *  editing path, which it clears. */
    @Test
    public void autosaveRecoveredBeforeEditingPath() throws Exception {
        start(null);
        pick(R.id.save_menu);
        fill();
        autosave();
        File autosave = new File(autosavePath());
        assertEquals(new File(StoragePaths.getArchiveDir()), autosave.getParentFile());
        assertFalse(editor.document.isDirty());
        controller.stop().destroy();
        start(new Intent(RuntimeEnvironment.getApplication(), EditDocumentActivity.class));
        assertEquals(GREEN, layerPixel(5, 5));
        assertNull(editingPath());
        assertEquals(autosave.getPath(), autosavePath());
    }

    /** Pausing saves nothing for a clean drawing, nor while a tool is active. */
    @Test
    public void autosaveSkipsCleanDrawingAndActiveTool() throws Exception {
        start(null);
        autosave();
        assertNull(autosavePath());
        fill();
        pick(R.id.freeform_transform_layer_menu);
        autosave();
        assertNull(autosavePath());
        assertTrue(editor.document.isDirty());
    }

    /** Resuming while the autosave runs shows "Autosaving..." until it ends; a later autosave shows
     *  it again and replaces the earlier one. */
    @Test
    public void autosaveDialogOnResumeAndReplacement() throws Exception {
        start(null);
        File earlier = null;
        for (int i = 0; i < 2; i++) {
            fill();
            Thread autosave;
            synchronized (editor.document) {
                controller.pause();
                autosave = (Thread) field(EditDocumentActivity.class, "autosaveThread").get(null);
                spinUntil(() -> autosave.getState() == Thread.State.BLOCKED);
            }
            // Resumed once the autosave holds the lock, which the dialog's runnable takes too.
            spinUntil(() -> autosave.getState() != Thread.State.BLOCKED);
            controller.resume();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Autosaving...", ((TextView) dialog.findViewById(
                    R.id.progress_message_textview)).getText().toString());
            waitProgress();
            assertNotNull(autosavePath());
            assertTrue(earlier == null || !earlier.exists());
            earlier = new File(autosavePath());
        }
    }

    /** Closing the brush dialog autosaves once the 300-second timer has run out, not before. */
    @Test
    public void dialogDismissChecksAutosaveTimer() throws Exception {
        start(null);
        fill();
        editor.findViewById(R.id.brush1_tool_button).performClick();
        closeBrushDialog();
        assertNull(autosavePath());
        field(ElapsedTimer.class, "startTime").setLong(editor.autosaveTimer,
                System.currentTimeMillis() - 301000);
        closeBrushDialog();
        waitProgress();
        assertNotNull(autosavePath());
    }

    /** Import sends the pick intent, draws the picked PNG centred and starts the transform; OK
     *  applies the transform as one undo step. */
    @Test
    public void importDrawsCentredAndOkApplies() throws Exception {
        start(null);
        importRedSquare();
        int w = editor.document.getWidth(), h = editor.document.getHeight();
        assertEquals(RED, layerPixel(w / 2, h / 2));
        assertEquals(0, layerPixel(w / 2, 0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.effects_panel).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.transform_layer_toolbar).getVisibility());
        drag(30);
        tap(R.id.ok_button);
        assertNull(editor.activeTool);
        assertEquals(0, layerPixel(10, h / 2));
        tap(R.id.undo_button);
        assertEquals(RED, layerPixel(10, h / 2));
        assertTrue(editor.document.canUndo());
    }

    /** Cancel after an import leaves the layer as imported. */
    @Test
    public void importCancelLeavesLayer() throws Exception {
        start(null);
        importRedSquare();
        drag(30);
        tap(R.id.cancel_button);
        assertNull(editor.activeTool);
        assertEquals(RED, layerPixel(10, editor.document.getHeight() / 2));
    }

    /** Save as PNG writes the drawing's pixels to a new PNG in the export folder. */
    @Test
    public void savePngWritesExport() throws Exception {
        start(null);
        fill();
        pick(R.id.save_png_menu);
        File[] files = new File(StoragePaths.getExportDir()).listFiles();
        assertEquals(1, files.length);
        assertDrawing(png(files[0]));
    }

    /** Share sends a chooser of ACTION_SEND with a PNG stream of the drawing. */
    @Test
    public void shareSendsPngStream() throws Exception {
        start(null);
        fill();
        pick(R.id.share_menu);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertDrawing(png(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
    }

    /** Set as wallpaper sets the drawing as the wallpaper. */
    @Test
    public void setAsWallpaper() throws Exception {
        start(null);
        fill();
        pick(R.id.set_as_wallpaper_menu);
        assertDrawing(AndroidHost.RecordedWallpaper.bitmap);
    }

    /** Free edition: Export to PSD is disabled; the upgrade item autosaves and opens the pro app's
     *  market page, or with no market app says so and closes its dialog. */
    @Test
    public void freeEditionPsdDisabledUpgradeOpensMarket() throws Exception {
        start(null);
        MenuBuilder menu = new MenuBuilder(editor);
        editor.onCreateOptionsMenu(menu);
        SubMenu export = menu.findItem(R.id.export_menu).getSubMenu();
        assertFalse(export.findItem(R.id.export_to_psd_menu).isEnabled());
        assertTrue(export.findItem(R.id.upgrade_menu).isVisible());
        fill();
        assertFalse(pick(R.id.export_to_psd_menu));
        assertTrue(pick(R.id.upgrade_menu));
        assertNotNull(autosavePath());
        Intent market = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.dorvoria.fresco.pro", market.getDataString());
        assertNull(shadowOf(editor).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(pick(R.id.upgrade_menu));
        assertEquals("Could not start activity", ShadowToast.getTextOfLatestToast());
    }

    /** Hidden test command: logs the layer's compressed sizes in thousands of bytes, the four
     *  Deflater ones then gzip's; a blank page still takes some with best speed or Huffman alone.
     *  Right-Alt+C throws the test crash, plain C does nothing. */
    @Test
    public void testCommandLogsSizesAndRightAltCCrashes() throws Exception {
        start(null);
        pick(R.id.test_command_menu);
        List<Integer> sizes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Profile"))
            if (item.msg.matches("(Deflater|gzip).*"))
                sizes.add(Integer.valueOf(item.msg.replaceAll(".* (\\d+) \\(subtask\\).*", "$1")));
        assertEquals(5, sizes.size());
        assertTrue(sizes.toString(), sizes.get(0) > 0 && sizes.get(1) > 0 && sizes.get(3) > 0);
        assertTrue(editor.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C)));
        KeyEvent rightAltC = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0,
                KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON);
        assertEquals("Test crash event triggered.", assertThrows(RuntimeException.class,
                () -> editor.canvas.dispatchKeyEvent(rightAltC)).getMessage());
    }

    /** Settings starts SettingsActivity, which shows its preference screen. */
    @Test
    public void settingsStarts() throws Exception {
        start(null);
        pick(R.id.settings_menu);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get()
                .getPreferenceScreen());
    }

    /** Help shows the three help texts in one dialog. */
    @Test
    public void helpShowsHelpTexts() throws Exception {
        start(null);
        pick(R.id.help_menu);
        String shown = message(ShadowAlertDialog.getLatestAlertDialog());
        for (int id : new int[] { R.string.quickstart_help_message, R.string.layers_help_message,
                R.string.extra_help_message })
            for (String line : Html.fromHtml(editor.getString(id)).toString().trim().split("\n"))
                assertTrue(line, shown.contains(line));
    }

    /** Credits shows the credits text; its "More apps" opens the market search. */
    @Test
    public void creditsMoreAppsOpensMarketSearch() throws Exception {
        start(null);
        pick(R.id.credits_menu);
        AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(credits).contains(
                Html.fromHtml(editor.getString(R.string.credits_message)).toString().trim()));
        click(credits, AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://search?q="));
    }

    /** A failed Save a copy is reported and the editor stays; a failed Save is fatal. Neither
     *  touches the saved version, the autosave or the paths. */
    @Test
    public void saveFailuresKeepFiles() throws Exception {
        start(null);
        pick(R.id.save_menu);
        String saved = editingPath();
        fill();
        autosave();
        String autosave = autosavePath();
        new File(StoragePaths.getTmpDir(), ".nomedia").delete();
        assertTrue(new File(StoragePaths.getTmpDir()).delete());
        pick(R.id.save_copy_menu);
        assertEquals("Error: Error saving. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        pick(R.id.save_menu);
        assertEquals("Error: Problem saving file. Please try again.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(2, archives().length);
        assertEquals(saved, editingPath());
        assertEquals(autosave, autosavePath());
    }

    /** The editor ends with a message when storage is unmounted or the document cannot load. */
    @Test
    public void startFailuresEndEditor() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity unmounted = Robolectric.buildActivity(EditDocumentActivity.class).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(unmounted.isFinishing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.initDirectories();
        StoragePaths.setEditingPath(RuntimeEnvironment.getApplication(),
                new File(StoragePaths.getArchiveDir(), "document_missing").getPath());
        Activity broken = Robolectric.buildActivity(EditDocumentActivity.class).setup().get();
        waitFor(broken::isFinishing);
        assertEquals("Error: Problem starting editor", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the editor from the gallery's "New document", or from the given intent. */
    private void start(Intent intent) throws Exception {
        controller = intent == null ? TestSupport.startEditor() : TestSupport.startEditor(intent);
        editor = controller.get();
    }

    /** Picks an options menu item the way the window does, and waits for its progress dialog. */
    private boolean pick(int id) throws Exception {
        boolean done = editor.getWindow().performPanelIdentifierAction(
                Window.FEATURE_OPTIONS_PANEL, id, 0);
        idle();
        waitProgress();
        return done;
    }

    private static void waitProgress() throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog()
                .findViewById(R.id.progress_message_textview) == null);
    }

    /** Fills the layer with the fill tool in green, which reads the same in RGBA (the app's native
     *  code, as on Android) and BGRA (this host's bitmaps). */
    private void fill() throws Exception {
        editor.document.setOverlayColor(GREEN);
        tap(R.id.fill_tool_button);
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_UP, 20);
        waitProgress();
        assertTrue(editor.document.isDirty());
    }

    private void drag(int dx) {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + dx);
        touch(MotionEvent.ACTION_UP, 100 + dx);
        idle();
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        editor.canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Pauses the editor, lets the autosave that this starts finish, and resumes it. */
    private void autosave() {
        controller.pause();
        editor.waitForAutosave();
        controller.resume();
        idle();
    }

    private void back() {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void closeBrushDialog() {
        tap(R.id.configure_tool_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
        editor.waitForAutosave();
    }

    private void importRedSquare() throws Exception {
        pick(R.id.import_menu);
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        Bitmap square = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        square.eraseColor(RED);
        File file = new File(StoragePaths.getTmpDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void assertDrawing(Bitmap image) {
        assertEquals(editor.document.getWidth(), image.getWidth());
        assertEquals(editor.document.getHeight(), image.getHeight());
        assertEquals(GREEN, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    private int layerPixel(int x, int y) {
        return editor.document.getLayer(0).getBitmap().getPixel(x, y);
    }

    private static Bitmap png(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static File[] archives() {
        return new File(StoragePaths.getArchiveDir()).listFiles(File::isDirectory);
    }

    private static String editingPath() {
        return StoragePaths.getEditingPath(RuntimeEnvironment.getApplication());
    }

    private static String autosavePath() {
        return StoragePaths.getAutosavePath(RuntimeEnvironment.getApplication());
    }

    /** Waits, without running the main looper, until the condition holds. */
    private static void spinUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
