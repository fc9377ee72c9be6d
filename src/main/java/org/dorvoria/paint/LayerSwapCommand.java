package org.dorvoria.paint;

import org.dorvoria.paint.layers.BlendMode;
import org.dorvoria.paint.layers.Workspace;

final class LayerSwapCommand extends CanvasCommand {
	private int layerIndex;
	
	private BlendMode copy;
	private Workspace editor;
	private BlendMode savedState;
	
	public LayerSwapCommand(Workspace editor, int layerIndex, BlendMode original) {
		this.editor = editor;
		this.layerIndex = layerIndex;
		this.copy = editor.findLayer(layerIndex).getBlendMode();
		this.savedState = original;
	}
	
	@Override
	public final void execute() {
		editor.findLayer(layerIndex).setBlendMode(savedState);
	}
	
	@Override
	public final void undo() {
		editor.findLayer(layerIndex).setBlendMode(copy);
	}

}
