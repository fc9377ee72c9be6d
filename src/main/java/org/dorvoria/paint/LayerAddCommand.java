/*
 * Undoable command that reserves a layer id from nextLayerId when it is built, appends a layer
 * with that id on execute, and on undo removes the layer that has that id.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

final class LayerAddCommand extends CanvasCommand {
	private Workspace editor;

	public LayerAddCommand(Workspace editor) {
		this.editor = editor;
		this.layerIndex = editor.nextLayerId();
	}

	@Override
	public final void execute() {
		editor.appendLayer(layerIndex);
	}

	@Override
	public final void undo() {
		editor.removeLayer(editor.indexOfLayer(layerIndex));
	}

	@Override
	public final int getLayerIndex() {
		return -2;
	}
}
