/*
 * Undoable flood fill on one layer. The first execute copies the layer into the document's
 * secondary buffer, runs a native fill from the seed point, writes the pixels back and then
 * records a RegionSnapshot. Later executes and undo both call that snapshot's run instead of
 * filling again.
 */
package org.dorvoria.paint;

import android.graphics.Color;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

final class FloodFillAction extends CanvasCommand {
    private Workspace document;
    private Command snapshot;
    private int seedX, seedY;
    private int fillColor;

    public FloodFillAction(
            final Workspace document, final int layerId,
            final int x, final int y, final int color) {
        this.document = document;
        this.layerIndex = layerId;
        this.seedX = x;
        this.seedY = y;
        this.fillColor = color;
    }

    @Override
    public final void execute() {
        if (snapshot != null) {
            snapshot.run();
        } else {
            prepareLayer(document, layerIndex);
            Layer layer = document.findLayer(layerIndex);
            // swap red and blue for the native fill
            int B = Color.blue(fillColor);
            int G = Color.green(fillColor);
            int R = Color.red(fillColor);
            // Red and blue are swapped and alpha is forced to 255, so 0x80FF8000 becomes
            // 0xFF0080FF. fillColor itself is overwritten, which is why this conversion must
            // happen only once; the snapshot branch ensures that.
            fillColor = Color.argb(255, B, G, R);

            // 1 selects the secondary pixel buffer
            document.readPixels(layer.getBitmap(), 1);
            new Native().floodFill(document.secondaryBuffer,
                    document.getWidth(), document.getHeight(),
                    seedX, seedY, fillColor);
            document.writePixels(layer.getBitmap(), 1);

            if (snapshot == null) {
                snapshot = new RegionSnapshot(document, this, layerIndex);
            }
        }
    }

    @Override
    public final void undo() {
        snapshot.run();
    }
}
