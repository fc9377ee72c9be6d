/*
 * Drives the editor's filters and transforms end to end under Robolectric. Each test picks an item
 * from the real options menu, and may then drag the effect slider or the canvas, press OK, Cancel,
 * undo or redo. It then samples pixels of the active layer. Before every job a 40-pixel square of
 * colour C is painted at (45,45), so checks read a corner pixel (EDGE), the square's inside (IN)
 * or the background. Slider and freeform jobs wait until the editor has no active tool, while
 * dilate, erode and crop wait for their progress dialog to close.
 */
package org.dorvoria.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.Predicate;

import org.dorvoria.fresco.pro.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: filters and transforms, each run from the editor's own options menu. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /** The test square: (45,45)-(85,85) in this colour, on white unless a test clears the layer. */
    private static final int C = Color.rgb(200, 60, 40);
    /**
     * EDGE is the square's top-left coordinate and IN lies 20 pixels further in. Checks at (IN,IN)
     * therefore see the square's flat inside, and checks at (EDGE,EDGE) see its corner.
     */
    private static final int EDGE = 45, IN = 65;

    private EditDocumentActivity editor;
    /**
     * The PopupMenu only supplies a real Menu object. setUp has the editor fill it through
     * onCreateOptionsMenu, so pick looks items up and dispatches them exactly as the editor
     * defines them.
     */
    private Menu menu;

    /**
     * One table row holds a label for assertion messages, the menu item, the slider level (instant
     * filters pass 0 and never use it) and a predicate run on the active layer afterwards.
     */
    private record Job(String name, int menuId, int level, Predicate<Bitmap> check) {}

    @Before
    public void setUp() throws Exception {
        editor = TestSupport.startEditor().get();
        menu = new PopupMenu(editor, editor.canvas).getMenu();
        editor.onCreateOptionsMenu(menu);
        // Every test starts from the square on white; tests that need a transparent layer repaint
        // it themselves.
        paint(layer(), true);
    }

    /** Slider filters: the slider's level maps as the code documents, and OK writes the result. */
    @Test
    public void sliderFiltersApplyTheirLevelOnOk() throws Exception {
        // Levels and expected colours are taken as the filters produce them. Each `is` check
        // tolerates 2 per channel at (IN,IN), while edge-sensitive filters are read at the corner
        // pixel. For example, emboss must lift the corner's green above 200 while the flat inside
        // stays exactly C. Vignette must darken (0,0) yet leave (160,211) pure white.
        Job[] jobs = {
            new Job("emboss", R.id.emboss_filter_menu, 50, b -> g(b, EDGE, EDGE) > 200 && b.getPixel(IN, IN) == C),
            new Job("engrave", R.id.engrave_filter_menu, 50, b -> r(b, EDGE, EDGE) < 50 && b.getPixel(IN, IN) == C),
            new Job("pixelate", R.id.pixelate_filter_menu, 20, b -> b.getPixel(41, 50) == b.getPixel(58, 58)),
            new Job("scatter", R.id.scatter_filter_menu, 50, FiltersTest::scatteredWithin15),
            new Job("box blur", R.id.box_blur_filter_menu, 50, b -> g(b, EDGE, EDGE) > 150 && g(b, EDGE, EDGE) < 250),
            new Job("gaussian blur", R.id.gaussian_blur_filter_menu, 50, b -> g(b, EDGE, EDGE) > 100 && g(b, EDGE, EDGE) < 250),
            new Job("sharpen", R.id.sharpen_filter_menu, 50, b -> g(b, EDGE, EDGE) < 30 && b.getPixel(IN, IN) == C),
            new Job("vignette", R.id.vignette_filter_menu, 100, b -> r(b, 0, 0) < 100 && b.getPixel(160, 211) == Color.WHITE),
            new Job("monochromatic noise", R.id.monochromatic_noise_menu, 100, b -> noise(b, true)),
            new Job("RGB noise", R.id.rgb_noise_menu, 100, b -> noise(b, false)),
            new Job("saturation", R.id.saturation_filter_menu, 100, b -> is(b, 255, 3, 0)),
            new Job("brightness", R.id.brightness_filter_menu, 75, b -> is(b, 255, 187, 167)),
            new Job("contrast", R.id.contrast_effect_menu, 75, b -> is(b, 236, 26, 0)),
            new Job("exposure", R.id.exposure_filter_menu, 75, b -> is(b, 255, 90, 60)),
            new Job("black and white", R.id.black_and_white_filter_menu, 50, FiltersTest::onlyBlackAndWhite),
            new Job("colourize", R.id.colorize_filter_menu, 50, b -> is(b, 0, 88, 88)),
            new Job("gamma", R.id.gamma_filter_menu, 50, b -> is(b, 226, 124, 101)),
        };
        for (Job job : jobs) {
            // Repainting each round keeps the jobs independent; otherwise each filter would run on
            // the previous one's output.
            paint(layer(), true);
            pick(job.menuId);
            // slide returns only once the preview matches the new level, so OK applies the chosen
            // level rather than a stale one.
            slide(job.level);
            click(R.id.ok_button);
            // Pixels are read only after the tool closes, the point at which the test expects OK's
            // result to be on the layer.
            TestSupport.waitFor(() -> !editor.hasActiveTool());
            assertTrue(job.name, job.check.test(layer()));
        }
    }

    /** Grayscale, invert, sepia, Laplacian and Sobel apply at once, with no slider. */
    @Test
    public void instantFiltersApplyAtOnce() throws Exception {
        // Invert's expectation follows from C = (200,60,40): 255 minus each channel gives
        // (55,195,215), and white turns to green 0. Laplacian and Sobel must map flat regions,
        // inside the square and the white at (200,300), to mid-grey 127, and mark edges darker.
        // Sobel is sampled at the middle of the left edge (EDGE,IN), Laplacian at the corner.
        Job[] jobs = {
            new Job("greyscale", R.id.grayscale_filter_menu, 0, b -> is(b, 88, 88, 88)),
            new Job("invert", R.id.invert_colors_filter_menu, 0, b -> is(b, 55, 195, 215) && g(b, 10, 10) == 0),
            new Job("sepia", R.id.sepia_filter_menu, 0, b -> is(b, 132, 118, 91)),
            new Job("laplacian", R.id.laplacian_filter_menu, 0, b -> is(b, 127, 127, 127) && g(b, 200, 300) == 127 && g(b, EDGE, EDGE) < 100),
            new Job("sobel", R.id.sobel_filter_menu, 0, b -> is(b, 127, 127, 127) && g(b, 200, 300) == 127 && g(b, EDGE, IN) < 100),
        };
        for (Job job : jobs) {
            paint(layer(), true);
            pick(job.menuId);
            // Instant filters never open a tool, so the result must already be on the layer once
            // the menu call returns and the looper has idled.
            assertFalse(job.name, editor.hasActiveTool());
            assertTrue(job.name, job.check.test(layer()));
        }
    }

    /** Edge detection's level picks its kernel (50 high-pass, 100 ridge); each leaves flat areas
     *  mid-grey. */
    @Test
    public void edgeDetectLevelPicksItsKernel() {
        // The effect is built and executed on the document directly, bypassing the menu, because
        // its level is set here in code.
        EdgeDetectEffect highPass = new EdgeDetectEffect(editor.document, editor.document.getActiveLayerId());
        highPass.setLevel(50);
        editor.document.execute(highPass);
        assertTrue(is(layer(), 127, 127, 127) && g(layer(), 200, 300) == 127);
        assertEquals(255, r(layer(), EDGE + 1, EDGE - 1)); // the Laplacian gives 237 here

        // The layer is repainted so the ridge kernel sees the original square, not the high-pass
        // output.
        paint(layer(), true);
        EdgeDetectEffect ridge = new EdgeDetectEffect(editor.document, editor.document.getActiveLayerId());
        ridge.setLevel(100);
        editor.document.execute(ridge);
        assertTrue(is(layer(), 127, 127, 127) && g(layer(), 200, 300) == 127);
        assertEquals(255, g(layer(), EDGE, EDGE)); // the Laplacian gives 0 here
    }

    /** Dilate grows the square by a pixel and erode shrinks it, each behind "Applying...". */
    @Test
    public void dilateAndErodeRunBehindProgress() throws Exception {
        // A transparent background (0) instead of white makes the grown or shrunk border show as C
        // against 0.
        paint(layer(), false);
        pick(R.id.dilate_filter_menu);
        waitForProgress("Applying...");
        // Growth by exactly one pixel: the column just left of the square turns C, and the one
        // beyond stays 0.
        assertEquals(C, layer().getPixel(EDGE - 1, IN));
        assertEquals(0, layer().getPixel(EDGE - 2, IN));

        paint(layer(), false);
        pick(R.id.erode_filter_menu);
        waitForProgress("Applying...");
        // Erosion by one pixel: the old left edge column is cleared, and the next column in keeps
        // C.
        assertEquals(0, layer().getPixel(EDGE, IN));
        assertEquals(C, layer().getPixel(EDGE + 1, IN));
    }

    /** Flips and 180° turns move the active layer's square, or every layer's with "all"/"image". */
    @Test
    public void flipsAndRotationsMoveTheSquare() throws Exception {
        // Each expected position mirrors (IN,IN). A horizontal flip sends x to w-1-x, a vertical
        // flip sends y to h-1-y, and a 180° turn does both.
        int w = editor.document.getWidth(), h = editor.document.getHeight();
        int[][] jobs = { // menu item, 1 if every layer turns, where the square's inside lands
            { R.id.flip_current_layer_horizontally_menu, 0, w - 1 - IN, IN },
            { R.id.flip_all_layers_horizontally_menu, 1, w - 1 - IN, IN },
            { R.id.flip_current_layer_vertically_menu, 0, IN, h - 1 - IN },
            { R.id.flip_all_layers_vertically_menu, 1, IN, h - 1 - IN },
            { R.id.rotate_layer_180_menu, 0, w - 1 - IN, h - 1 - IN },
            { R.id.rotate_image_180_menu, 1, w - 1 - IN, h - 1 - IN },
        };
        // A second layer is added, and the test relies on it becoming active. That way layer() and
        // `under` are different bitmaps, and job[1] shows whether the lower one moved too.
        int bottom = editor.document.getActiveLayerId();
        editor.document.addLayerAndGetId();
        Bitmap under = editor.document.findLayer(bottom).getBitmap();
        for (int[] job : jobs) {
            paint(under, true);
            paint(layer(), true);
            pick(job[0]);
            // The item's title labels assertion failures, so a failing row names its menu entry.
            String name = menu.findItem(job[0]).getTitle().toString();
            assertEquals(name, C, layer().getPixel(job[2], job[3]));
            // The original spot turning white shows the square moved rather than being copied.
            assertEquals(name, Color.WHITE, layer().getPixel(IN, IN));
            assertEquals(name, job[1] == 1, under.getPixel(job[2], job[3]) == C);
        }
    }

    /** Rotating the image 90° swaps its width and height and turns every layer; undo turns back. */
    @Test
    public void rotateImage90SwapsDimensions() throws Exception {
        // Turning right maps (x,y) to (h-1-y, x), so the inside at (IN,IN) lands at (h-1-IN, IN)
        // on a layer h wide and w high.
        int w = editor.document.getWidth(), h = editor.document.getHeight();
        pick(R.id.rotate_image_right_90_menu);
        assertEquals(h, layer().getWidth());
        assertEquals(w, layer().getHeight());
        assertEquals(C, layer().getPixel(h - 1 - IN, IN));

        // Two left turns after one right leave a net left turn, mapping (x,y) to (y, w-1-x). The
        // inside is then at (IN, w-1-IN), and the height is the original width.
        pick(R.id.rotate_image_left_90_menu);
        pick(R.id.rotate_image_left_90_menu);
        assertEquals(w, editor.document.getHeight());
        assertEquals(C, layer().getPixel(IN, w - 1 - IN));

        // One undo removes only the second left turn. The right turn and the first left turn
        // cancel out, so the original width and square position return.
        click(R.id.undo_button);
        assertEquals(w, editor.document.getWidth());
        assertEquals(C, layer().getPixel(IN, IN));
    }

    /** Crop: a tap crops nothing; a rectangle dragged on the canvas shows as an outline over the
     *  page and becomes the whole image. */
    @Test
    public void cropKeepsTheDraggedRectangle() throws Exception {
        pick(R.id.crop_menu);
        // Dialogs are counted first: a tap with no drag must not start a crop, which would show a
        // progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Dragging from (30,40) to (130,100) selects a 100 by 60 rectangle in document pixels.
        touch(MotionEvent.ACTION_DOWN, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 130, 100);
        // Renders the canvas view offscreen while the drag is held. The sample at view pixel
        // (IN,IN) checks that the outline overlay still lets the page show through.
        Bitmap shown = Bitmap.createBitmap(editor.canvas.getWidth(), editor.canvas.getHeight(), Bitmap.Config.ARGB_8888);
        editor.canvas.draw(new Canvas(shown));
        assertEquals(C, shown.getPixel(IN, IN));
        touch(MotionEvent.ACTION_UP, 130, 100);
        waitForProgress("Cropping...");
        // Cropping shifts by the rectangle's origin. The inside moves to (35,25), and (14,4), one
        // pixel up and left of the square's new corner (15,5), stays white.
        assertEquals(100, editor.document.getWidth());
        assertEquals(60, layer().getHeight());
        assertEquals(C, layer().getPixel(IN - 30, IN - 40));
        assertEquals(Color.WHITE, layer().getPixel(EDGE - 31, EDGE - 41));
    }

    /** Freeform transform: move, scale and rotate buttons set what a canvas drag does; OK applies it. */
    @Test
    public void freeformTransformMovesScalesAndRotates() throws Exception {
        // Expectations measure from the document centre (cx,cy). The move row shifts by the drag,
        // and the scale row halves the inside's distance from the centre. The rotate row is a
        // quarter turn about the centre, sending (x,y) to (cx-(y-cy), cy+(x-cx)).
        int cx = editor.document.getWidth() / 2, cy = editor.document.getHeight() / 2;
        int[][] jobs = { // button, drag dx, dy, where the square's inside lands
            { R.id.move_layer_button, 30, 20, IN + 30, IN + 20 },
            { R.id.scale_layer_button, 0, -65, (IN + cx) / 2, (IN + cy) / 2 },
            { R.id.rotate_layer_button, 0, 450, cx - (IN - cy), cy + (IN - cx) },
        };
        for (int[] job : jobs) {
            paint(layer(), true);
            // The transform is reopened each round because OK closes it, as the wait below
            // confirms.
            pick(R.id.freeform_transform_layer_menu);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.transform_layer_toolbar).getVisibility());
            click(job[0]);
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_MOVE, 100 + job[1], 100 + job[2]);
            touch(MotionEvent.ACTION_UP, 100 + job[1], 100 + job[2]);
            click(R.id.ok_button);
            TestSupport.waitFor(() -> !editor.hasActiveTool());
            // The mode button's resource entry name labels failures.
            String name = editor.getResources().getResourceEntryName(job[0]);
            assertEquals(name, C, layer().getPixel(job[3], job[4]));
            // The old inside no longer holding C shows the layer was transformed rather than drawn
            // over.
            assertTrue(name, layer().getPixel(IN, IN) != C);
        }
    }

    /** Each applied effect is one undo step, and redo re-applies it. */
    @Test
    public void eachEffectIsOneUndoStep() throws Exception {
        // Snapshots are taken as copies so later edits to the layer cannot alter them.
        Bitmap original = layer().copy(Bitmap.Config.ARGB_8888, false);
        pick(R.id.invert_colors_filter_menu);
        Bitmap inverted = layer().copy(Bitmap.Config.ARGB_8888, false);
        pick(R.id.brightness_filter_menu);
        slide(100);
        click(R.id.ok_button);
        TestSupport.waitFor(() -> !editor.hasActiveTool());
        // Brightness at full level drives the inverted inside (55,195,215) to white, so the second
        // effect visibly differs from the first.
        assertEquals(Color.WHITE, layer().getPixel(IN, IN));

        // Each undo must step back exactly one effect: first to the inverted state, then to the
        // square on white. One redo then re-applies only the invert.
        click(R.id.undo_button);
        assertTrue(layer().sameAs(inverted));
        click(R.id.undo_button);
        assertTrue(layer().sameAs(original));
        click(R.id.redo_button);
        assertTrue(layer().sameAs(inverted));
    }

    /** Cancel leaves the layer as it was, records nothing and closes the effects panel. */
    @Test
    public void cancelLeavesTheLayerUnchanged() throws Exception {
        Bitmap original = layer().copy(Bitmap.Config.ARGB_8888, false);
        pick(R.id.brightness_filter_menu);
        // While the slider tool is open, the editor reports that the options menu should not be
        // shown.
        assertFalse(editor.onPrepareOptionsMenu(menu));
        slide(100);
        // Dragging the slider only updates the preview; the layer bitmap stays untouched until OK.
        assertTrue(layer().sameAs(original));
        click(R.id.cancel_button);
        TestSupport.idle();
        assertFalse(editor.hasActiveTool());
        assertTrue(layer().sameAs(original));
        // Cancel must leave no history entry, so undo is unavailable.
        assertFalse(editor.document.canUndo());
        assertEquals(View.GONE, editor.findViewById(R.id.effects_panel).getVisibility());
    }

    /** In the free edition the pro-only items (ripple, scanlines, posterize) are disabled. */
    @Test
    public void proOnlyItemsAreDisabledInFreeEdition() {
        // Alongside the three pro filters, the loop also requires the PSD export item to be
        // disabled.
        for (int id : new int[] { R.id.ripple_filter_menu, R.id.scanlines_filter_menu,
                R.id.posterize_filter_menu, R.id.export_to_psd_menu })
            assertFalse(menu.findItem(id).isEnabled());
        // The upgrade entry sits inside the filters submenu and must be visible there.
        assertTrue(menu.findItem(R.id.effects_filters_menu).getSubMenu().findItem(R.id.upgrade_menu).isVisible());
    }

    /**
     * Re-fetched on every call, because the active layer changes in the flip test and a 90°
     * rotation gives it new dimensions.
     */
    private Bitmap layer() {
        return editor.document.findLayer(editor.document.getActiveLayerId()).getBitmap();
    }

    /**
     * true erases to opaque white and false to transparent 0. The 40 by 40 square then covers x
     * and y from EDGE to EDGE+39.
     */
    private static void paint(Bitmap b, boolean white) {
        b.eraseColor(white ? Color.WHITE : 0);
        Paint p = new Paint();
        p.setColor(C);
        new Canvas(b).drawRect(EDGE, EDGE, EDGE + 40, EDGE + 40, p);
    }

    /** Picks an enabled item of the real options menu. */
    private void pick(int id) {
        MenuItem item = menu.findItem(id);
        // Fails at once on a disabled item instead of silently testing nothing.
        assertTrue(item.isEnabled());
        assertTrue(editor.onOptionsItemSelected(item));
        // Idling lets posted work run, so the item's effects are visible to the next assertion.
        TestSupport.idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Drags the effect slider to the level and releases it, then waits for the preview. */
    private void slide(int level) throws Exception {
        SeekBar bar = editor.findViewById(R.id.effect_parameter_bar);
        // Converts the level to an x inside the track, padding excluded. For example, a 200-pixel
        // track at level 75 gives paddingLeft + 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * level / 100f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point are a tap, which moves the bar's progress to that
        // position.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        // Confirms the tap landed on the wanted level before waiting.
        assertEquals(level, bar.getProgress());
        // Waits until the preview computation has stopped and matches the current level.
        TestSupport.waitFor(() -> !editor.activeTool.isRunning() && editor.activeTool.isUpToDate());
    }

    /** Touches the canvas view at the middle of a document pixel. */
    private void touch(int action, float x, float y) {
        CanvasView c = editor.canvas;
        // Half a pixel is added so the event hits the pixel's centre rather than its corner, and
        // maps back to the same document pixel.
        x += 0.5f;
        y += 0.5f;
        // Maps document coordinates to view coordinates with the document centred in the view at
        // viewportScale. At scale 2, a point 10.5 pixels right of the document centre lands 21
        // pixels right of the view centre.
        float vx = (x - editor.document.getWidth() / 2) * c.viewportScale + c.getWidth() / 2;
        float vy = (y - editor.document.getHeight() / 2) * c.viewportScale + c.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // This obtain overload sets pressure, size and both precisions to 1, and meta state,
        // device id and edge flags to 0.
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, action, vx, vy, 1f, 1f, 0, 1f, 1f, 0, 0));
        TestSupport.idle();
    }

    private static void waitForProgress(String message) throws Exception {
        // The latest dialog is taken as the progress dialog. Its message is checked, then the test
        // polls until it closes, which marks the end of the operation.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView)d.findViewById(R.id.progress_message_textview)).getText().toString());
        TestSupport.waitFor(() -> !d.isShowing());
    }

    private static int r(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    private static int g(Bitmap b, int x, int y) {
        return Color.green(b.getPixel(x, y));
    }

    /** The square's inside is (r, g, b), give or take rounding. */
    private static boolean is(Bitmap b, int r, int g, int bl) {
        // Only the square's inside is sampled, with 2 allowed per channel either way, so an
        // expected 88 accepts 86 to 90.
        int p = b.getPixel(IN, IN);
        return Math.abs(Color.red(p) - r) <= 2 && Math.abs(Color.green(p) - g) <= 2
                && Math.abs(Color.blue(p) - bl) <= 2;
    }

    /** Some square pixels lie outside the square, none further than the radius 15 of level 50. */
    private static boolean scatteredWithin15(Bitmap b) {
        // Scans the 150 by 150 top-left area. That is enough to hold the square at 45..84 plus a
        // 15-pixel spread on every side (30..99).
        boolean outside = false;
        for (int y = 0; y < 150; y++)
            for (int x = 0; x < 150; x++) {
                if (b.getPixel(x, y) != C)
                    continue;
                boolean in = x >= EDGE && x < EDGE + 40 && y >= EDGE && y < EDGE + 40;
                outside |= !in;
                // Any C pixel outside 30..99 on either axis exceeds the radius and fails at once.
                if (x < EDGE - 15 || x >= EDGE + 55 || y < EDGE - 15 || y >= EDGE + 55)
                    return false;
            }
        // At least one C pixel must have landed outside the square, showing that scattering
        // happened.
        return outside;
    }

    /** Noise changes some white pixels; monochromatic noise keeps them grey. */
    private static boolean noise(Bitmap b, boolean mono) {
        boolean changed = false, grey = true;
        // Reads a 200 by 100 white patch far from the square, so only noise can change it.
        for (int y = 200; y < 300; y++)
            for (int x = 100; x < 300; x++) {
                int p = b.getPixel(x, y);
                changed |= p != Color.WHITE;
                grey &= Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
            }
        // Monochromatic noise passes only if every pixel stayed grey; RGB noise passes only if at
        // least one did not.
        return changed && grey == mono;
    }

    /** Threshold 127: the square (luminance 88) turns black, white stays, nothing else is left. */
    private static boolean onlyBlackAndWhite(Bitmap b) {
        // Checks every third pixel on each axis to keep the scan short. It then requires the
        // inside to be black and the background white.
        for (int y = 0; y < b.getHeight(); y += 3)
            for (int x = 0; x < b.getWidth(); x += 3)
                if (b.getPixel(x, y) != Color.BLACK && b.getPixel(x, y) != Color.WHITE)
                    return false;
        return b.getPixel(IN, IN) == Color.BLACK && b.getPixel(10, 10) == Color.WHITE;
    }
}
