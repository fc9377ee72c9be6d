/*
 * Undoable opacity change for one layer. The previous opacity is read in the constructor, so the
 * command must be built before the opacity changes.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class SetLayerValueCommand extends CanvasCommand {
	private Workspace document;
	private int layerIndex;
	private int oldValue;
	private int newValue;

	public SetLayerValueCommand(Workspace document, int layerIndex, int value) {
		this.document = document;
		this.layerIndex = layerIndex;
		this.oldValue = document.findLayer(layerIndex).getOpacity();
		this.newValue = value;
	}

	@Override
	public final void execute() {
		document.findLayer(layerIndex).setOpacity(newValue);
	}

	@Override
	public final void undo() {
		document.findLayer(layerIndex).setOpacity(oldValue);
	}
}
