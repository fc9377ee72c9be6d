/*
 * Undoable blend-mode change for one layer, looked up on every call; execute sets the new mode and
 * undo restores the earlier one.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.BlendMode;
import org.dorvoria.paint.layers.Workspace;

final class SetBlendModeCommand extends CanvasCommand {
	private int layerIndex;
	
	private BlendMode previousMode;
	private Workspace editor;
	private BlendMode newMode;
	
	public SetBlendModeCommand(Workspace editor, int layerIndex, BlendMode mode) {
		this.editor = editor;
		this.layerIndex = layerIndex;
		// Read at construction, before any execute, so undo returns to the mode the layer had
		// then.
		this.previousMode = editor.findLayer(layerIndex).getBlendMode();
		this.newMode = mode;
	}
	
	@Override
	public final void execute() {
		editor.findLayer(layerIndex).setBlendMode(newMode);
	}
	
	@Override
	public final void undo() {
		editor.findLayer(layerIndex).setBlendMode(previousMode);
	}

}
