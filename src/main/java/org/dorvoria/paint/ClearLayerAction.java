/*
 * Undoable command that erases one layer to transparent. The first execute records a LayerSnapshot
 * of the layer, and undo replays that snapshot.
 */
package org.dorvoria.paint;

import android.graphics.Color;

import org.dorvoria.paint.layers.Workspace;

final class ClearLayerAction extends CanvasCommand {
    private Command snapshot;
    private Workspace document;

    public ClearLayerAction(Workspace document, int layerId) {
        this.document = document;
        this.layerIndex = layerId;
    }

    @Override
    public final void execute() {
        // The snapshot is taken only on the first run and before the erase, so a redo does not
        // replace the saved pixels with cleared ones.
        if (snapshot == null) {
            snapshot = new LayerSnapshot(document, this, layerIndex);
        }
        document.findLayer(layerIndex).getBitmap().eraseColor(Color.TRANSPARENT);
    }

    @Override
    public final void undo() {
        snapshot.run();
    }
}
