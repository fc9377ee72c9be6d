/*
 * Sets one layer's visibility as a command. The constructor records the layer's current
 * visibility, execute applies the new value, and undo restores the recorded one.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.layers.Workspace;

/**
 * Changes a layer's visibility to true or false.
 */
final class LayerVisibilityCommand extends CanvasCommand
{
	private Workspace document;
	private int layerIndex;
	private boolean previousVisible, visible;
	
    public LayerVisibilityCommand(Workspace document, int layerIndex,
    		boolean visible)
    {
    	this.document = document;
    	this.layerIndex = layerIndex;
    	// Captured at construction, so undo restores the state from when the command was built,
    	// not from when it ran.
    	previousVisible = document.findLayer(layerIndex).isVisible();
    	this.visible = visible;
    }

    @Override
    public final void execute()
    {
    	document.findLayer(layerIndex).setVisible(visible);
    }
    
    @Override
    public final void undo()
    {
    	document.findLayer(layerIndex).setVisible(previousVisible);
    }
}
