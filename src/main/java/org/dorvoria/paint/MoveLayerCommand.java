/*
 * Undoable reordering of the layer stack: execute moves the layer at the first index to the
 * second, and undo moves it back.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class MoveLayerCommand extends CanvasCommand {
    private Workspace document;
    private int firstIndex, secondIndex;

    MoveLayerCommand(final Workspace document,
            final int firstIndex, final int secondIndex) {
        this.document = document;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    @Override
    public final void execute() {
        document.moveLayer(firstIndex, secondIndex);
    }

    @Override
    public final void undo() {
        document.moveLayer(secondIndex, firstIndex);
    }
    
    @Override
    public final int getLayerIndex() {
        // This command keeps no layerIndex of its own, so it reports the fixed value -2 instead.
        return -2;
    }

}
