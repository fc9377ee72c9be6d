package org.dorvoria.paint;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.dialogs.BrushDialog;
import org.dorvoria.paint.layers.BlendMode;
import org.dorvoria.paint.layers.Workspace;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The editor's drawing, tools and layer jobs, through the activity that the gallery starts. */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawingTest {
    private EditDocumentActivity editor;
    private Workspace doc;

    @Before
    public void startEditor() throws Exception {
        editor = TestSupport.startEditor().get();
        doc = editor.document;
    }

    /** Start: white page, screen size less the ad strip, one layer, three brushes; help once. */
    @Test
    public void startsOnWhitePageWithHelpOnce() throws Exception {
        Display display = editor.getWindowManager().getDefaultDisplay();
        float density = editor.getResources().getDisplayMetrics().density;
        assertEquals(display.getWidth(), doc.getWidth());
        assertEquals((int) (display.getHeight() - 48 * density), doc.getHeight());
        assertEquals(1, doc.getLayerCount());
        assertEquals(3, doc.getMaskCount());
        Bitmap shown = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        editor.canvas.draw(new Canvas(shown));
        assertEquals(Color.WHITE, shown.getPixel(160, 200));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message().startsWith("Quick start"));
        TestSupport.startEditor();
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A stroke paints the palette colour; Undo/Redo, enabled only when they can act, revert it. */
    @Test
    public void strokePaintsAndUndoRedoIt() {
        assertEquals("false false", enabled());
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        assertTrue(Color.alpha(painted) > 0);
        assertEquals(doc.getOverlayColor() & 0xFFFFFF, painted & 0xFFFFFF);
        assertEquals("true false", enabled());
        undo();
        assertEquals(0, px(100, 100));
        assertEquals("false true", enabled());
        click(R.id.redo_button);
        assertEquals(painted, px(100, 100));
        assertEquals("true false", enabled());
    }

    /** Eraser: a stroke lowers the alpha of painted pixels; undoable. */
    @Test
    public void eraserStrokeErasesUndoably() {
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        click(R.id.eraser_tool_button);
        stroke(60, 100, 140, 100);
        assertTrue(Color.alpha(px(100, 100)) < Color.alpha(painted));
        undo();
        assertEquals(painted, px(100, 100));
    }

    /** Smudge: its button selects it; a stroke drags the paint along and draws nothing else;
     *  undo restores every pixel it changed. */
    @Test
    public void smudgeDragsPaintUndoably() {
        Bitmap layer = doc.findLayer(doc.getActiveLayerId()).getBitmap();
        Paint stripes = new Paint();
        stripes.setShader(new LinearGradient(0, 0, 20, 0, Color.RED, Color.BLUE, Shader.TileMode.MIRROR));
        new Canvas(layer).drawRect(0, 80, layer.getWidth(), 120, stripes);
        Bitmap painted = layer.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.smudge_tool_button);
        assertEquals(EditMode.SMUDGE_MODE, editor.canvas.mode);
        doc.getTertiaryMask().offset = 1; // the round brush, whose edge reaches the mask's side
        stroke(100, 100, 140, 100);
        assertNotEquals(painted.getPixel(130, 100), px(130, 100));
        assertEquals(0, px(2, 2));
        assertEquals(0, px(2, 50));
        undo();
        assertTrue(layer.sameAs(painted));
    }

    /** Fill: a tap floods the touched region, bounded by paint, behind "Filling..."; undoable. */
    @Test
    public void fillFloodsTouchedRegionUndoably() throws Exception {
        stroke(160, 0, 160, 419);
        click(R.id.fill_tool_button);
        touch(ACTION_DOWN, 50, 200);
        touch(ACTION_UP, 50, 200);
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView message = progress.findViewById(R.id.progress_message_textview);
        assertEquals("Filling...", message.getText().toString());
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals(doc.getOverlayColor(), px(50, 200));
        assertEquals(doc.getOverlayColor(), px(0, 0));
        assertEquals(0, px(300, 200));
        undo();
        assertEquals(0, px(50, 200));
    }

    /** Long press opens the picker; the colour under the finger, still or moved, is set on release. */
    @Test
    public void longPressPicksColourUnderFinger() {
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(doc.findLayer(doc.getActiveLayerId()).getBitmap())
                .drawRect(0, 140, doc.getWidth(), 220, green);
        touch(ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        touch(ACTION_UP, 100, 100);
        assertEquals(Color.WHITE, doc.getOverlayColor());
        touch(ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        touch(ACTION_MOVE, 100, 180);
        touch(ACTION_UP, 100, 180);
        assertEquals(Color.GREEN, doc.getOverlayColor());
        assertEquals(EditMode.PAINT_MODE, editor.canvas.mode);
    }

    /** Pinch zooms and shows the level, which fades after release; Z and A zoom in and out. */
    @Test
    public void pinchAndKeysZoom() {
        TextView label = editor.findViewById(R.id.zoom_level_label);
        touch(ACTION_DOWN, 100, 200);
        pinch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 220);
        pinch(ACTION_MOVE, 100, 220);
        pinch(ACTION_MOVE, 80, 240);
        float scale = editor.canvas.viewportScale;
        assertTrue(scale > 1.1f);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals((int) (scale * 100) + "%", label.getText().toString());
        pinch(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 240);
        touch(ACTION_UP, 80, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        assertEquals(View.INVISIBLE, label.getVisibility());
        editor.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertEquals(scale + 0.1f, editor.canvas.viewportScale, 1e-4f);
        editor.canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(scale, editor.canvas.viewportScale, 1e-4f);
    }

    /** Brush dialog: the size bar sizes the next stroke; no spacing panel (free). With pressure
     *  varying size, a light touch (0.10 and up is full) paints as wide, starting no wider. */
    @Test
    public void brushDialogSizeBarSetsToolSize() {
        click(R.id.configure_tool_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BrushDialog && dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.brush_spacing_panel).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.brush_size_bar)).setProgress(100);
        assertEquals(85, editor.currentToolState().size);
        stroke(60, 100, 140, 100);
        assertTrue(Color.alpha(px(100, 125)) > 0);
        dialog.findViewById(R.id.pressure_varies_size_checkbox).performClick();
        for (int action : new int[] { ACTION_DOWN, ACTION_MOVE, ACTION_UP })
            send(editor.canvas, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    action == ACTION_DOWN ? 60 : 140, 250, 0.1f, 1, 0, 1, 1, 0, 0));
        assertTrue(Color.alpha(px(100, 275)) > 0);
        assertEquals(0, px(80, 300));
    }

    /** Layers button: shows, then hides, both layer panels; the layers help shows once. */
    @Test
    public void layersButtonTogglesPanelsWithHelpOnce() {
        View list = editor.findViewById(R.id.layer_list_panel);
        View settings = editor.findViewById(R.id.layer_settings_panel);
        click(R.id.layers_button);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message().startsWith("Layers"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, settings.getVisibility());
        click(R.id.layers_button);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, settings.getVisibility());
        click(R.id.layers_button);
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Layer list: rows run top layer first; tapping a row selects its layer. */
    @Test
    public void layerRowsTopFirstAndTapSelects() {
        int bottom = doc.getActiveLayerId();
        menu(0);
        int top = doc.getActiveLayerId();
        click(R.id.layers_button);
        ListView list = editor.findViewById(R.id.layer_list);
        assertEquals(top, list.getItemAtPosition(0));
        assertEquals(bottom, list.getItemAtPosition(1));
        listTouch(ACTION_DOWN, 105);
        listTouch(ACTION_UP, 105);
        assertEquals(bottom, doc.getActiveLayerId());
    }

    /** Layer list: dragging the top row onto the one below moves that layer down; undoable. */
    @Test
    public void dragRowReordersLayers() {
        int bottom = doc.getActiveLayerId();
        menu(0);
        int top = doc.getActiveLayerId();
        click(R.id.layers_button);
        listTouch(ACTION_DOWN, 35);
        listTouch(ACTION_MOVE, 105);
        listTouch(ACTION_UP, 105);
        assertEquals(top, doc.getLayer(0).getId());
        ListView list = editor.findViewById(R.id.layer_list);
        assertEquals(bottom, list.getItemAtPosition(0));
        undo();
        assertEquals(bottom, doc.getLayer(0).getId());
    }

    /** Opacity slider: one drag sets the layer's opacity as a single undo step, on release. */
    @Test
    public void opacitySliderCommitsOneStepOnRelease() {
        click(R.id.layers_button);
        SeekBar bar = editor.findViewById(R.id.layer_opacity_seekbar);
        int[] actions = { ACTION_DOWN, ACTION_MOVE, ACTION_UP };
        for (int i = 0; i < 3; i++)
            send(bar, MotionEvent.obtain(0, 0, actions[i], bar.getWidth() * (i + 1) / 5, 10, 0));
        int opacity = doc.findLayer(doc.getActiveLayerId()).getOpacity();
        assertTrue(opacity > 0 && opacity < 255);
        undo();
        assertEquals(255, doc.findLayer(doc.getActiveLayerId()).getOpacity());
        assertFalse(editor.findViewById(R.id.undo_button).isEnabled());
    }

    /** Add layer: a new active top layer; undo removes it, redo brings it back under its id. */
    @Test
    public void addLayerUndoRedo() {
        menu(0);
        int id = doc.getActiveLayerId();
        assertEquals(2, doc.getLayerCount());
        assertEquals(id, doc.getLayer(1).getId());
        undo();
        assertEquals(1, doc.getLayerCount());
        click(R.id.redo_button);
        assertEquals(id, doc.getLayer(1).getId());
    }

    /** Duplicate: a new top layer with the active layer's pixels; undoable. */
    @Test
    public void duplicateLayerCopiesPixels() {
        int first = doc.getActiveLayerId();
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        menu(1);
        assertNotEquals(first, doc.getActiveLayerId());
        assertEquals(painted, px(100, 100));
        undo();
        assertEquals(1, doc.getLayerCount());
    }

    /** Layer limit: the free edition refuses a third layer with the upgrade offer. */
    @Test
    public void thirdLayerOffersUpgrade() {
        menu(0);
        menu(1);
        assertEquals(2, doc.getLayerCount());
        assertTrue(message().contains("limited to 2 layers"));
        assertEquals("Upgrade", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** Merge down: the layer goes onto the one below; refused on the bottom; undoable. */
    @Test
    public void mergeDownUndoably() {
        menu(2);
        assertTrue(message().startsWith("You cannot merge the bottom layer"));
        menu(0);
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        menu(2);
        assertEquals(1, doc.getLayerCount());
        assertEquals(painted, px(100, 100));
        undo();
        assertEquals(2, doc.getLayerCount());
        assertEquals(0, doc.getLayer(0).getBitmap().getPixel(100, 100));
        assertEquals(painted, doc.getLayer(1).getBitmap().getPixel(100, 100));
    }

    /** Remove: the one below becomes active; refused for the last layer; undoable. */
    @Test
    public void removeLayerUndoably() {
        int bottom = doc.getActiveLayerId();
        menu(3);
        assertEquals("You cannot remove the last layer.", message());
        menu(0);
        menu(3);
        assertEquals(1, doc.getLayerCount());
        assertEquals(bottom, doc.getActiveLayerId());
        undo();
        assertEquals(2, doc.getLayerCount());
    }

    /** Clear: the active layer is emptied; undo brings its pixels back. */
    @Test
    public void clearLayerUndoably() {
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        menu(4);
        assertEquals(0, px(100, 100));
        undo();
        assertEquals(painted, px(100, 100));
    }

    /** Hide/Show: the item hides the layer, then reads "Show layer" and shows it; undoable. */
    @Test
    public void hideShowLayerUndoably() {
        AlertDialog menu = menu(5);
        assertEquals("Hide layer", menu.getListView().getAdapter().getItem(5).toString());
        assertFalse(doc.getLayer(0).isVisible());
        menu = menu(5);
        assertEquals("Show layer", menu.getListView().getAdapter().getItem(5).toString());
        assertTrue(doc.getLayer(0).isVisible());
        undo();
        assertFalse(doc.getLayer(0).isVisible());
    }

    /** Layer properties: the blend modes dialog; Lighten sets LIGHTEN, undoable. */
    @Test
    public void blendModeLightenUndoably() {
        menu(6);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lighten", modes.getListView().getAdapter().getItem(1).toString());
        shadowOf(modes).clickOnItem(1);
        TestSupport.idle();
        assertEquals(BlendMode.LIGHTEN, doc.getLayer(0).getBlendMode());
        undo();
        assertEquals(BlendMode.NORMAL, doc.getLayer(0).getBlendMode());
    }

    /** Undo reverts strokes on several layers in turn, each on its own layer. */
    @Test
    public void undoRestoresEachStrokesOwnLayer() {
        stroke(60, 100, 140, 100);
        int painted = px(100, 100);
        menu(0);
        stroke(60, 200, 140, 200);
        Bitmap lower = doc.getLayer(0).getBitmap();
        Bitmap upper = doc.getLayer(1).getBitmap();
        click(R.id.layers_button);
        listTouch(ACTION_DOWN, 105);
        listTouch(ACTION_UP, 105);
        undo();
        assertEquals(0, upper.getPixel(100, 200));
        assertEquals(painted, lower.getPixel(100, 100));
        undo();
        undo();
        assertEquals(1, doc.getLayerCount());
        assertEquals(0, lower.getPixel(100, 100));
    }

    /** The undo history is capped: after eleven strokes the oldest can no longer be undone. */
    @Test
    public void undoHistoryKeepsOnlyRecentSteps() {
        for (int i = 0; i < 11; i++)
            stroke(20, 20 + i * 36, 60, 20 + i * 36);
        int undos = 0;
        while (editor.findViewById(R.id.undo_button).isEnabled() && undos < 20) {
            undo();
            undos++;
        }
        assertTrue(undos < 11);
        assertTrue(Color.alpha(px(40, 20)) > 0);
        assertEquals(0, px(40, 20 + 10 * 36));
    }

    private void touch(int action, float x, float y) {
        send(editor.canvas, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Two fingers at y 200: the first at x0, the second at x1. */
    private void pinch(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
        }
        send(editor.canvas, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, props,
                coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        touch(ACTION_DOWN, x1, y1);
        int n = (int) Math.max(1, Math.hypot(x2 - x1, y2 - y1) / 20);
        for (int i = 1; i <= n; i++)
            touch(ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
        touch(ACTION_UP, x2, y2);
    }

    /** A touch on the layer list at x 50, then time for its tap handling. */
    private void listTouch(int action, float y) {
        send(editor.findViewById(R.id.layer_list), MotionEvent.obtain(0, 0, action, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
        TestSupport.idle();
    }

    private int px(int x, int y) {
        return doc.findLayer(doc.getActiveLayerId()).getBitmap().getPixel(x, y);
    }

    /** Whether Undo and Redo are enabled. */
    private String enabled() {
        return editor.findViewById(R.id.undo_button).isEnabled() + " "
                + editor.findViewById(R.id.redo_button).isEnabled();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void undo() {
        click(R.id.undo_button);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Opens the edit-layers menu and picks the item at the given position. */
    private AlertDialog menu(int item) {
        click(R.id.edit_layers_button);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        TestSupport.idle();
        return menu;
    }
}
