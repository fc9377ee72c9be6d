/*
 * Base class for undoable edits on a Workspace. Subclasses supply execute and undo, and callers go
 * through perform, which skips a command that reports itself as a no-op unless forced. The class
 * also holds static Paint objects, each given its transfer mode once in the static block, so
 * subclasses can reuse them instead of building new paints for each draw. These paints are static
 * and shared by every command, so changing one paint's settings changes it for every user.
 */
package org.dorvoria.paint;

import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.nio.Buffer;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

public abstract class CanvasCommand {
	public static PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	
	public static Paint srcPaint = new Paint();
	private static Paint srcInPaint = new Paint();
	private static Paint srcOutPaint = new Paint();
	
	public static Paint dstInPaint = new Paint();
	private static Paint dstOverPaint = new Paint();
	private static Paint cutPaint = new Paint();
	
	public static Paint clearPaint = new Paint();
	private static Paint xorPaint = new Paint();
	private static Paint eraserPaint = new Paint();
	
	private static int instanceCounter = 0; 
	
	static {		
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		srcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		
		dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		dstOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		cutPaint.setXfermode(dstOutMode);
		
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		// Anti-aliasing and bitmap filtering are off, so an unscaled copy with srcPaint moves
		// pixels unchanged instead of smoothing them.
		srcPaint.setAntiAlias(false);
		srcPaint.setFilterBitmap(false);
		
		// Anti-aliasing, filtering and dithering are off and alpha is full, so the XOR mode gets
		// each pixel value without any alteration.
		xorPaint.setXfermode(new PixelXorXfermode(0));
		xorPaint.setAntiAlias(false);
		xorPaint.setFilterBitmap(false);
		xorPaint.setDither(false);
		xorPaint.setAlpha(255);
	}
	
	/**
	 * Makes a new Native instance on every call and hands it both buffers.
	 */
	public static void xorBuffers(Buffer left, Buffer buffer) {
		new Native().xorBuffers(left, buffer);
	}
	
	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	
	/**
	 * Reads the target layer's bitmap into buffer 0.
	 */
	static void prepareLayer(Workspace doc, int targetLayer) {
		Layer layer = doc.findLayer(targetLayer);
		doc.readPixels(layer.getBitmap(), 0);
	}
	
	/**
	 * Set by subclasses; LayerAddCommand stores the id it reserves from nextLayerId here.
	 */
	protected int layerIndex;
	
	/**
	 * With force true, execute runs even when isNoOp reports that nothing would change.
	 */
	public final void perform(boolean force) {
		if (force || !isNoOp()) {
			execute();
		}
	}
	
	public abstract void execute();
	
	/**
	 * By default every command counts as doing something, so perform always executes it unless a
	 * subclass overrides this.
	 */
	public boolean isNoOp() {
		return false;
	}
	
	public abstract void undo();
	
	public int getLayerIndex() {
		return layerIndex;
	}

	/**
	 * Empty hook that subclasses can override to free what they hold.
	 */
	public void release() {
	}
}
