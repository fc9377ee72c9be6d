/*
 * Robolectric tests that drive the colour dialog from the editor's palette button and check what
 * reaches the document: the dialog's selection becomes the overlay colour only when a swatch tap,
 * the selected swatch or the previous swatch dismisses it. A drag on the HSL square or hue strip
 * only changes the selection and its swatch. Each test opens the dialog with open() and picks the
 * HSL tab with hslTab() before dragging, because drag() needs a laid-out size. The editor starts
 * with blue as its colour, which the expected values depend on.
 */
package org.dorvoria.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.dialogs.ColorDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The colour dialog, opened from the editor's palette button. */
@RunWith(RobolectricTestRunner.class)
public class ColorDialogTest {

    private EditDocumentActivity editor;

    /**
     * A fresh editor per test keeps colour choices from one test out of the next.
     */
    @Before
    public void start() throws Exception {
        editor = TestSupport.startEditor().get();
    }

    /** Swatch tab: a tap on a colour closes the dialog; the palette button and the next stroke use it. */
    @Test
    public void swatchTapSetsPaletteAndNextStroke() {
        ColorDialog dialog = open();
        GridView grid = (GridView) dialog.findViewById(R.id.colors_grid);
        assertEquals(48, grid.getCount());
        // Grid position 3 holds red, as the assertions below expect.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        // Runs the queued work so the dismissal and the colour update have happened before the
        // checks.
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, editor.document.getOverlayColor());
        assertEquals(Color.RED, swatch(editor.findViewById(R.id.palette_colour_button1)));

        CanvasView canvas = editor.canvas;
        float y = canvas.getHeight() / 2f;
        float x = canvas.getWidth() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, x - 60, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x + 60, y);
        TestSupport.idle();
        Bitmap layer = editor.document.findLayer(editor.document.getActiveLayerId()).getBitmap();
        int pixel = layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
        // Alpha is masked off, so only the stroke's colour is compared, not its coverage.
        assertEquals(0xFF0000, pixel & 0xFFFFFF);
    }

    /** HSL tab: the square and the hue strip change the selected swatch; tapping it applies it. */
    @Test
    public void hslDragsChangeSwatchAndTapApplies() {
        ColorDialog dialog = open();
        View square = hslTab(dialog, R.id.sat_light_selector);
        View strip = dialog.findViewById(R.id.hue_selector);
        View selected = dialog.findViewById(R.id.selected_color_view);

        // Ends at x = w, y = 0.75h: saturation 1, lightness 0.25 on hue 240 gives chroma 0.5, so
        // blue is round(255 * 0.5) = 128, i.e. 0xFF000080.
        drag(square, 0, 0, 1, .75f);
        assertEquals(0xFF000080, swatch(selected));
        // Ends a third of the way down the strip, hue 120; saturation and lightness are kept, so
        // green becomes 0x80 instead of blue.
        drag(strip, .5f, 0, .5f, 1 / 3f);
        assertEquals(0xFF008000, swatch(selected));
        // Still the opening blue: drags do not apply the selection.
        assertEquals(0xFF0000FF, editor.document.getOverlayColor());

        selected.performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0xFF008000, editor.document.getOverlayColor());
        assertEquals(0xFF008000, swatch(editor.findViewById(R.id.palette_colour_button1)));
    }

    /** Both swatches and the selection start at the opening colour; "previous" brings it back. */
    @Test
    public void previousSwatchRestoresOpeningColour() {
        ColorDialog dialog = open();
        View previous = dialog.findViewById(R.id.previous_color_view);
        assertEquals(Color.BLUE, swatch(previous));
        assertEquals(Color.BLUE, swatch(dialog.findViewById(R.id.selected_color_view)));
        assertEquals(Color.BLUE, dialog.getSelectedColor());
        // Ends at the bottom-left corner: saturation 0, lightness 0, black.
        drag(hslTab(dialog, R.id.sat_light_selector), .5f, .5f, 0, 1);
        assertEquals(Color.BLACK, dialog.getSelectedColor());

        previous.performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.BLUE, editor.document.getOverlayColor());
        assertEquals(Color.BLUE, swatch(editor.findViewById(R.id.palette_colour_button1)));
    }

    /** Picker edges: the square's sides and corners, touches past them, and the strip's ends. */
    @Test
    public void pickerEdgesMapToColours() {
        ColorDialog dialog = open();
        View square = hslTab(dialog, R.id.sat_light_selector);
        View strip = dialog.findViewById(R.id.hue_selector);
        View selected = dialog.findViewById(R.id.selected_color_view);

        // Fractions past the square put the touch outside it; the picker clamps to saturation 0,
        // lightness 1, white.
        drag(square, .5f, .5f, -1, -1);
        assertEquals(Color.WHITE, swatch(selected));
        drag(square, .5f, .5f, 0, .5f);
        // Saturation 0 at lightness 0.5 gives each channel round(127.5) = 128.
        assertEquals(0xFF808080, swatch(selected));
        drag(square, .5f, .5f, 2, .5f);
        assertEquals(Color.BLUE, swatch(selected));
        drag(square, .5f, .5f, 1, 2);
        assertEquals(Color.BLACK, swatch(selected));

        // Resets to saturation 1, lightness 0.5, so the hue drags below give pure colours.
        drag(square, .5f, .5f, 1, .5f);
        drag(strip, .5f, .5f, .5f, -1);
        assertEquals(Color.RED, swatch(selected));
        // Moving to hue 240 first shows that the bottom end, hue 360, turns the selection back to
        // red instead of leaving it unchanged.
        drag(strip, .5f, .5f, .5f, 2 / 3f);
        drag(strip, .5f, .5f, .5f, 1);
        assertEquals(Color.RED, swatch(selected));
        assertEquals(Color.RED, dialog.getSelectedColor());
    }

    /** Taps the editor's palette button and returns the colour dialog that it shows. */
    private ColorDialog open() {
        editor.findViewById(R.id.palette_colour_button1).performClick();
        TestSupport.idle();
        ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the HSL tab's indicator and returns the laid-out view with the given id. */
    private static View hslTab(ColorDialog dialog, int id) {
        TabHost host = (TabHost) dialog.findViewById(R.id.TabHost01);
        host.getTabWidget().getChildAt(1).performClick();
        TestSupport.idle();
        View view = dialog.findViewById(id);
        // drag() scales fractions by the view's size, so a view not yet laid out would get every
        // touch at 0, 0.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The colour that fillViewColor put in an image button. */
    private static int swatch(View view) {
        return ((ShapeDrawable) ((ImageView) view).getDrawable()).getPaint().getColor();
    }

    /** Drags across a view between two points given as fractions of its size. */
    private static void drag(View view, float fx, float fy, float tx, float ty) {
        float w = view.getWidth(), h = view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, fx * w, fy * h);
        // Each event reaches the picker's onTouchEvent, so the UP point alone sets the final
        // colour; the DOWN and MOVE points pass through intermediate colours.
        touch(view, MotionEvent.ACTION_MOVE, (fx + tx) / 2 * w, (fy + ty) / 2 * h);
        touch(view, MotionEvent.ACTION_UP, tx * w, ty * h);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled after dispatch
        // since it is not kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
