/*
 * Undoable command that removes a layer by id, capturing a LayerSnapshot before the first removal
 * and running it to undo.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class RemoveLayerCommand extends CanvasCommand {

	private Workspace document;
	private Command snapshot;

	public RemoveLayerCommand(Workspace document, int layerIndex) {
		this.document = document;
		this.layerIndex = layerIndex;
	}

	@Override
	public final void execute() {
		// The snapshot is taken only once, so a redo keeps the one captured before the first
		// removal.
		if (snapshot == null) {
			snapshot = new LayerSnapshot(document, this, layerIndex);
		}
		// layerIndex holds an id; indexOfLayer turns it into the position removeLayer takes.
		document.removeLayer(document.indexOfLayer(layerIndex));
	}

	@Override
	public final void undo() {
		snapshot.run();
	}

	@Override
	public final int getLayerIndex() {
		return -2;
	}

}
