/*
 * A command that does nothing on execute or undo; Workspace seeds each undo group with one.
 */
package org.dorvoria.paint.layers;

import org.dorvoria.paint.CanvasCommand;

final class NoopCommand extends CanvasCommand {

	private Workspace workspace;
	
	NoopCommand(Workspace workspace) {
		this.workspace = workspace;
	}

	@Override
	public final void execute() {}

	@Override
	public final void undo() {}

}
