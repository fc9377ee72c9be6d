/*
 * Adds a layer that copies another layer. The new layer's id is taken once, at construction, so
 * every execute appends a layer with that same id. Execute draws the source bitmap at the origin
 * and then copies the source's properties. Undo removes the layer by id.
 */
package org.dorvoria.paint;

import android.graphics.Canvas;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

/**
 * Command to add a layer copied from another layer.
 */
final class DuplicateLayerCommand extends CanvasCommand {
    private Workspace document;
    private int sourceLayerIndex;

    public DuplicateLayerCommand(Workspace document, int sourceLayerIndex) {
        super();
        this.document = document;
        // layerIndex holds a layer id, not a position; findLayer and indexOfLayer resolve it.
        this.layerIndex = document.nextLayerId();
        this.sourceLayerIndex = sourceLayerIndex;
    }

    @Override
    public final void execute() {
        document.appendLayer(layerIndex);

        final Layer layer = document.findLayer(layerIndex);
        final Layer sourceLayer = document.findLayer(sourceLayerIndex);

        final Canvas canvas = layer.getCanvas();
        canvas.drawBitmap(sourceLayer.getBitmap(), 0, 0, null);

        layer.copyPropertiesFrom(sourceLayer);
    }

    @Override
    public final void undo() {
        // removeLayer takes a position, so the stored id is first turned into the layer's current
        // position.
        document.removeLayer(document.indexOfLayer(layerIndex));
    }

    @Override
    public final int getLayerIndex() {
        return layerIndex;
    }

}
