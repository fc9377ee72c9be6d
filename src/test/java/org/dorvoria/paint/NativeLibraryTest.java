package org.dorvoria.paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;


import org.dorvoria.paint.layers.Workspace;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The native library "paint" through its Java callers, on small layers with known pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {

    private static final int W = Color.WHITE, K = Color.BLACK;

    /** A w x h white document holding one transparent layer, which is active, and an undo group. */
    private static Workspace document(int w, int h) {
        Workspace document = new Workspace(RuntimeEnvironment.getApplication());
        document.reset(w, h, Bitmap.Config.ARGB_8888, Color.WHITE);
        document.addLayerAndGetId();
        document.beginUndoGroup();
        return document;
    }

    private static Bitmap layer(Workspace document) {
        return document.findLayer(document.getActiveLayerId()).getBitmap();
    }

    /** Sets the layer's pixels, given row by row as colours. */
    private static Bitmap setPixels(Workspace document, int... colours) {
        Bitmap bitmap = layer(document);
        bitmap.setPixels(colours, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] colours = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(colours, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return colours;
    }

    /** The bitmap's raw bytes in memory order (premultiplied R, G, B, A). */
    private static byte[] bytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private static byte[] rgba(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            bytes[i] = (byte) values[i];
        return bytes;
    }

    /** Flood fill: the seed's 4-connected region takes the colour; xor-based undo and redo restore each state. */
    @Test
    public void floodFillFillsTouchedRegionAndUndoRedoRestoreIt() {
        Workspace document = document(4, 3);
        int[] before = pixels(setPixels(document,
                W, W, K, W,
                W, K, W, W,
                K, W, W, W));
        int red = Color.rgb(200, 50, 10);
        int[] filled = {
                red, red, K, W,
                red, K, W, W,
                K, W, W, W};

        document.execute(new FloodFillAction(document, document.getActiveLayerId(), 0, 0, red));
        assertArrayEquals(filled, pixels(layer(document)));
        document.undo();
        assertArrayEquals(before, pixels(layer(document)));
        document.redo();
        assertArrayEquals(filled, pixels(layer(document)));
    }

    /** Flood fill: a seed off the image changes nothing. */
    @Test
    public void floodFillWithSeedOffImageChangesNothing() {
        Workspace document = document(2, 2);
        int[] before = pixels(setPixels(document, W, K, K, W));

        document.execute(new FloodFillAction(document, document.getActiveLayerId(), 2, 0, Color.RED));
        document.execute(new FloodFillAction(document, document.getActiveLayerId(), 0, -1, Color.RED));

        assertArrayEquals(before, pixels(layer(document)));
    }

    /** Kernel filters: each channel is clamp(factor * sum + bias) with edges clamped; alpha stays. */
    @Test
    public void convolutionScalesBiasesAndClampsChannelsAndKeepsAlpha() {
        Workspace document = document(2, 2);
        Bitmap bitmap = layer(document);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba(
                10, 200, 0, 255,   20, 100, 50, 255,
                30, 0, 0, 128,     40, 60, 90, 200)));
        // Only the left neighbour counts.
        ConvolutionKernel kernel = new ConvolutionKernel(new float[] {0, 0, 0, 1, 0, 0, 0, 0, 0}, -5f, 2f);

        document.readPixels(bitmap, 0);
        kernel.process(document.primaryBuffer, document.secondaryBuffer, 2, 2);
        document.writePixels(document.getCompositeBitmap(), 1);

        assertArrayEquals(rgba(
                15, 255, 0, 255,   15, 255, 0, 255,
                55, 0, 0, 128,     55, 0, 0, 200), bytes(document.getCompositeBitmap()));
    }

    /** Threshold: grey levels at or above the level become white, the rest black; alpha stays. */
    @Test
    public void thresholdSplitsAtLevelAndKeepsAlpha() {
        Workspace document = document(5, 1);
        setPixels(document, Color.rgb(200, 200, 200), Color.rgb(100, 100, 100), Color.RED,
                Color.GREEN, Color.argb(128, 0, 0, 0));
        ThresholdEffect threshold = new ThresholdEffect(document, document.getActiveLayerId());
        threshold.setLevel(50);

        document.execute(threshold);

        assertArrayEquals(new int[] {W, K, K, W, Color.argb(128, 0, 0, 0)}, pixels(layer(document)));
    }

    /** Dilate takes the 3x3 maximum and erode the 3x3 minimum, with edges clamped. */
    @Test
    public void dilateGrowsAndErodeShrinksTheLightArea() {
        Workspace document = document(3, 3);
        int dark = document.getActiveLayerId();
        setPixels(document, W, K, K, K, K, K, K, K, K);
        document.addLayerAndGetId();
        setPixels(document, K, W, W, W, W, W, W, W, W);

        document.execute(new MorphologyEffect(document, dark, 1));
        document.execute(new MorphologyEffect(document, document.getActiveLayerId(), -1));

        assertArrayEquals(new int[] {W, W, K, W, W, K, K, K, K},
                pixels(document.findLayer(dark).getBitmap()));
        assertArrayEquals(new int[] {K, K, W, K, K, W, W, W, W}, pixels(layer(document)));
    }

    /** Noise moves colour channels by at most the amount, one delta per pixel when monochrome; alpha stays. */
    @Test
    public void noiseStaysWithinAmountAndKeepsAlpha() {
        for (boolean mono : new boolean[] {true, false}) {
            Workspace document = document(8, 8);
            byte[] grey = new byte[8 * 8 * 4];
            for (int i = 0; i < grey.length; i++)
                grey[i] = (byte) (i % 4 == 3 ? 200 : 100);
            layer(document).copyPixelsFromBuffer(ByteBuffer.wrap(grey));
            NoiseEffect noise = new NoiseEffect(document, document.getActiveLayerId(), mono);
            noise.setLevel(10); // amount 25

            document.execute(noise);

            byte[] out = bytes(layer(document));
            boolean changed = false, channelsDiffer = false;
            for (int i = 0; i < out.length; i += 4) {
                for (int c = 0; c < 3; c++) {
                    assertTrue(Math.abs((out[i + c] & 0xFF) - 100) <= 25);
                    changed |= out[i + c] != 100;
                }
                assertEquals(200, out[i + 3] & 0xFF);
                channelsDiffer |= out[i] != out[i + 1] || out[i + 1] != out[i + 2];
            }
            assertTrue(changed);
            assertEquals(!mono, channelsDiffer);
        }
    }

    /** Scatter: every pixel comes from a source pixel within the amount, and pixels move. */
    @Test
    public void scatterTakesPixelsFromWithinTheAmount() {
        int size = 12;
        Workspace document = document(size, size);
        int[] grid = new int[size * size];
        for (int i = 0; i < grid.length; i++)
            grid[i] = Color.rgb(i % size * 20, i / size * 20, 0);
        setPixels(document, grid);
        ScatterEffect scatter = new ScatterEffect(document, document.getActiveLayerId());
        scatter.setLevel(10); // radius 3

        document.execute(scatter);

        int[] out = pixels(layer(document));
        for (int i = 0; i < out.length; i++) {
            assertEquals(0, Color.red(out[i]) % 20);
            assertTrue(Math.abs(Color.red(out[i]) / 20 - i % size) <= 3);
            assertTrue(Math.abs(Color.green(out[i]) / 20 - i / size) <= 3);
        }
        assertNotEquals(grid.length, countEqual(grid, out));
    }

    private static int countEqual(int[] a, int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; i++)
            n += a[i] == b[i] ? 1 : 0;
        return n;
    }

    /** Saving a drawing writes its layers as PNGs that load back to the same pixels. */
    @Test
    public void savedDrawingLoadsBackWithSamePixels() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.initDirectories();
        Workspace document = document(2, 2);
        int[] drawn = pixels(setPixels(document,
                Color.rgb(200, 50, 10), Color.argb(128, 255, 0, 0), Color.TRANSPARENT, Color.BLUE));

        File dir = DocumentIo.archiveDocument(document);
        Workspace loaded = new Workspace(RuntimeEnvironment.getApplication());
        DocumentIo.loadDocument(loaded, dir.getPath());

        assertEquals(1, loaded.getLayerCount());
        assertArrayEquals(drawn, pixels(loaded.getLayer(0).getBitmap()));
    }

    /** xor undo: a buffer that is not direct is refused with false. */
    @Test
    public void xorBuffersRefusesNonDirectBuffers() {
        IntBuffer heap = IntBuffer.wrap(new int[] {1, 2});
        IntBuffer direct = ByteBuffer.allocateDirect(8).asIntBuffer().put(0, 3);

        assertFalse(new Native().xorBuffers(heap, direct));
        assertFalse(new Native().xorBuffers(direct, heap));
        assertArrayEquals(new int[] {1, 2}, heap.array());
        assertEquals(3, direct.get(0));
    }
}
