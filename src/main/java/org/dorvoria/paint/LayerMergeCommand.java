/*
 * Merges one layer into another. The target is redrawn with its own opacity baked into its pixels,
 * the source is drawn over it at the source's opacity, the target's opacity is set to 255, and the
 * source layer is removed. Undo replays snapshots of both layers.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

final class LayerMergeCommand extends CanvasCommand {
	private int sourceLayer;
	private int targetLayer;
	
	private Command sourceSnapshot;
	private Command targetSnapshot;
	
	private Workspace editor;
	
	public LayerMergeCommand(Workspace editor, int sourceLayer, int targetLayer) {
		this.editor = editor;
		
		this.sourceLayer = sourceLayer;
		this.targetLayer = targetLayer;
	}
	
	@Override
	public final void execute() {
		// Snapshots are taken only on the first execute, so a redo after an undo keeps the state
		// from before the first merge.
		if (sourceSnapshot == null) {
			sourceSnapshot = new LayerSnapshot(editor, this, sourceLayer);
			targetSnapshot = new LayerSnapshot(editor, this, targetLayer);
		}

		Layer src = editor.findLayer(sourceLayer);
		Bitmap sourceBitmap = src.getBitmap();
		Layer dest = editor.findLayer(targetLayer);
		Canvas c = dest.getCanvas();
		Bitmap targetBitmap = dest.getBitmap();
		
		Paint p = new Paint();
		
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// Redrawing the target in SRC mode with alpha set multiplies its pixels by its opacity;
		// opacity 128 roughly halves them. That is why setting the opacity to 255 afterwards keeps
		// its look.
		p.setAlpha(dest.getOpacity());
		c.setMatrix(null);
		c.drawBitmap(targetBitmap, 0, 0, p);
		
		p.setXfermode(null);
		p.setAlpha(src.getOpacity());
		c.drawBitmap(sourceBitmap, 0, 0, p);
		dest.setOpacity(255);
		editor.removeLayer(editor.indexOfLayer(sourceLayer));
	}
	
	@Override
	public final void undo() {
		sourceSnapshot.run();
		targetSnapshot.run();
	}
	
	@Override
	public final int getLayerIndex() {
		return layerIndex;
	}
}
