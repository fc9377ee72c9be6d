package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.CanvasClearer;

/**
 * Draws a single dot from a brush bitmap. Note that this class is not
 * threadsafe, since it keeps its working state in static fields.
 */
abstract class Brush extends StrokeBrush 
{
	// Used to scale the brush bitmap
	private static RectF src_rectf = new RectF();
	
	/**
	 * Static scratch state is shared by every brush, so only one stroke can be drawn at a time.
	 */
	protected static Rect tmp_rect = new Rect();
	protected static Rect scratch_rect = new Rect();
	protected static Rect scratch_rect2 = new Rect();
	
	static boolean initialized = false;
	
	// The region of the canvas that gets overwritten with the same pixels.
	// This rect keeps track of which spots need to be erased to undo a brush
	// stroke that modifies pixels
	static Rect dirtyRect = new Rect();
	
	private static Rect dirtyRectBuffer = new Rect();

	static Rect bitmapRect = new Rect();
			
	//////////////////////////////////////////////////////////////////////////
	
	Brush(Workspace document, int layer_index)
	{
		super();
		this.document = document;
		this.layerIndex = layer_index;
		// Constructing any brush resets the shared state. The brush bitmap is rebuilt on the next
		// draw, and the dirty region starts empty.
		initialized = false;
		dirtyRect = null; // to indicate dirty rect needs to be initialized
	}
	
	/**
	 * Update cumulative dirty rectangle with the new rectangle.
	 */
	static void accumulateDirty(Rect newRect)
	{
		// clipRect only ever grows here.
		clipRect.union(newRect);
		
		if (dirtyRect == null)
		{
			// The first rect is copied into a reused static Rect instead of being kept, because
			// callers pass the shared tmp_rect, which the next dot overwrites.
			dirtyRectBuffer.set(newRect);
			dirtyRect = dirtyRectBuffer;
		}
		else
		{
			dirtyRect.union(newRect);
		}
	}
	
	/**
	 * Configure brush size and filters here.
	 */
	abstract void prepare(ToolSettings settings);
	
	final void setupBrushBitmap(ToolSettings settings, int color)
	{
		final Bitmap bitmap = document.getMask(settings.offset);
		final int mask_w = bitmap.getWidth();
		final int mask_h = bitmap.getHeight();

		// Build shared bitmap	    	
    	bitmapRect.set(0, 0, mask_w, mask_h);
    	
    	// Identity matrix before clearing and drawing, so the mask lands at the origin whatever
    	// transform was set before.
    	document.getCompositeCanvas().setMatrix(null);
    	CanvasClearer.clearCanvas(document.getCompositeCanvas());
    	
    	paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    	paint.setColor(color);

		src_rectf.set(0, 0, settings.size, settings.size);
		document.getCompositeCanvas().drawBitmap(bitmap, bitmapRect, src_rectf, paint );
		// From here on, bitmapRect is the scaled brush area in the composite bitmap, which draw()
		// uses as its source rect.
		bitmapRect.set(0, 0, settings.size, settings.size);

		if (layerIndex != -1)
		{
			this.prepareLayer(document, layerIndex);
		}
	}
	
	@Override
	public void draw(ToolSettings settings, final int x, final int y,
			Canvas canvas, int color)
	{
		if (!initialized)
		{
			setupBrushBitmap(settings, color);
			initialized = true;
		}
				
		// Draw into the given canvas, or into the layer's canvas if none is given
    	final Canvas targetCanvas = (canvas == null ?
    			document.findLayer(layerIndex).getCanvas() : canvas);

    	final Bitmap sourceBitmap = document.getCompositeBitmap();
    	final int mask_w = bitmapRect.width();
    	final int mask_h = bitmapRect.height();
		float invScale;
				
		prepare(settings);
		
		invScale = 1f / mask_w;
		// mask_w / 2 is integer division. E.g. mask_w 20 and size 20 give (1/20) * 10 * 20 = 10,
		// so the dot spans x-10..x+10.
		final int newSize = (int)(invScale * (mask_w / 2) * settings.size);
		tmp_rect.set(-newSize + x, -newSize + y, 
				newSize + x, newSize + y);
		paint.setFilterBitmap(true); // Draw smooth
		targetCanvas.drawBitmap(sourceBitmap, bitmapRect, tmp_rect, this.paint);
		
		// Grown by one pixel per side to cover the edge pixels that filtering and anti-aliasing
		// touch.
		tmp_rect.set(-newSize + x - 1, -newSize + y - 1, 
				newSize + x + 1, newSize + y + 1);
		accumulateDirty(tmp_rect);
	}

	// Overrides from BrushPrimitive class
	
	@Override
	public final void undo()
	{
		// Undo writes the saved region back through the RegionSnapshot.
		snapshot.run();
	}

	@Override
	public final void release()
	{
		// Allocate the command that saves the dirty region for undo
    	if (dirtyRect == null)
    	{
    		// With no dots drawn yet, this empty rect makes RegionSnapshot save nothing.
    		dirtyRect = new Rect(0, 0, 0, 0);
    	}
    	
    	// RegionSnapshot copies the rect, so later accumulation does not change what it saved.
    	snapshot = new RegionSnapshot(document, this, layerIndex, dirtyRect);
	}
}
