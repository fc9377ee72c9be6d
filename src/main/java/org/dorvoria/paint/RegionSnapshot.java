package org.dorvoria.paint;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.ByteBuffer;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.Profiler;

/**
 * Saves a rectangular region of the pixel buffer so that run() can write it
 * back into the layer.
 */
final class RegionSnapshot extends Command
{
	//////////////////////////////////////////////////////////////////////////
	
	/** The index of the layer from which we got saved_pixels */
	private int layer_index;
	
	/** The pixel color buffer we copied from the canvas */
	private ByteBuffer saved_pixels;
	
	private Workspace document;
	private Rect dirty_rect;
	
	//////////////////////////////////////////////////////////////////////////
	
	public RegionSnapshot(Workspace old_document, CanvasCommand parent, int layer_index)
	{
		// Defaults to the whole document, so the entire layer is saved.
		this(old_document, parent, layer_index, 
				new Rect(0, 0, old_document.getWidth(), old_document.getHeight()));
	}
	
	public RegionSnapshot(Workspace old_document, CanvasCommand parent, int layer_index, Rect dirty_rect)
	{
		Profiler timer;
		ByteBuffer source_pixels;
		this.layer_index = layer_index;
		this.document = old_document;
				
		// Copies the caller's rect, so the clipping below never changes it. Brush passes its
		// shared static dirtyRect here.
		this.dirty_rect = new Rect();
		this.dirty_rect.set(dirty_rect);
		// An empty or off-canvas region returns early and leaves saved_pixels null, which run()
		// treats as nothing to restore.
		if (!this.dirty_rect.intersect(0, 0, document.getWidth(), document.getHeight()) ||
				this.dirty_rect.width() == 0 || this.dirty_rect.height() == 0)
		{
			return;
		}		
		// Four bytes per pixel, e.g. a 10-pixel-wide region gives 40-byte rows.
		int bytes_per_row = (this.dirty_rect.width() * 4);
		old_document.prepareByteBuffer();
		source_pixels = old_document.getByteBuffer();
		
		// Read the layer bitmap into the pixel buffers
		timer = new Profiler();
		old_document.readPixels(old_document.findLayer(layer_index).getBitmap(), 1);
		timer.logSubtask("copied");
		
		// XOR the pixel buffers
		Brush.xorBuffers(document.primaryBuffer, document.secondaryBuffer);
		timer.logSubtask("Xored");
		
		timer.logSubtask("save bitmap");
		// One packed row per region line, e.g. a 10x5 region needs 40 * 5 = 200 bytes.
		this.saved_pixels = old_document.allocateCommandBuffer(parent, bytes_per_row * this.dirty_rect.height());
		// The source stride is the full document width, so only the region's rows are picked out
		// and stored without gaps.
		RestoreStateCommand.copyRegion(source_pixels, saved_pixels,
				this.dirty_rect.left, 
				this.dirty_rect.top,
				this.dirty_rect.width(),
				this.dirty_rect.height(),
				document.getWidth());
	}

	// Overrides from Command class
	
	@Override
	public final void run()
	{		
		// Nothing was saved because the region was empty or off the canvas.
		if (saved_pixels == null)
		{
			return;
		}
		
		int saved_row_chars = (dirty_rect.width() * 4);
		
		// Copy saved_pixels into the pixel buffer		
		document.prepareByteBuffer();
		ByteBuffer dest_pixels = document.getByteBuffer();
		int dest_width = 4 * document.getCompositeBitmap().getWidth();
		
		byte [] row_buffer = new byte [saved_row_chars];
		
		for (int i = 0; i < dirty_rect.height(); ++i)
		{
			// Byte offset of region row i in the full-width buffer. E.g. left 2, top 3 and a
			// 100-pixel-wide bitmap (400 bytes per row) give 8 + 1200 = 1208 for i = 0.
			int offset = (dirty_rect.left * 4) +
			             ((i + dirty_rect.top) * dest_width);
			// The limit is set before the position because position() rejects a value past the
			// current limit.
			dest_pixels.limit(offset + saved_row_chars); // end offset
			dest_pixels.position(offset);
						
			// Same order as above, selecting exactly one packed row of the saved region.
			saved_pixels.limit(saved_row_chars * (i + 1));
			saved_pixels.position(i * saved_row_chars);
			saved_pixels.get(row_buffer);
			dest_pixels.put(row_buffer);
		}

		// Restores the full range so copyPixelsFromBuffer reads the whole buffer from the start.
		dest_pixels.limit(dest_pixels.capacity());
		dest_pixels.position(0);

		// Copy the buffer into the composite bitmap
		document.getCompositeBitmap().copyPixelsFromBuffer(dest_pixels);

		// Read the updated composite image
		document.readPixels(document.getCompositeBitmap(), 0);
		
		// Read the currently-selected layer
		document.readPixels(document.findLayer(layer_index).getBitmap(), 1);
			
		// XOR the two pixel buffers
		Brush.xorBuffers(document.primaryBuffer, document.secondaryBuffer);
		
		// Write the result back into the composite bitmap
		document.writePixels(document.getCompositeBitmap(), 0);
		
		// Copy the restored region into the layer's canvas
		Canvas canvas = document.findLayer(layer_index).getCanvas();
		// The same rect is used as source and destination, so only the saved region is drawn onto
		// the layer.
		canvas.drawBitmap(document.getCompositeBitmap(), dirty_rect, dirty_rect, Brush.srcPaint);
	}
	
}
