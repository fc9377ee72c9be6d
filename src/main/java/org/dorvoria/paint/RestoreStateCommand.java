/*
 * Restores a workspace to a saved checkpoint. execute removes layers that are missing from the
 * saved map, reloads pixel rectangles from temporary files for one layer or for all of them,
 * re-creates layers that were deleted and then reapplies the saved stack order. The static helpers
 * move rectangles between buffers that use 4 bytes per pixel. saveRegion hands one to a
 * SavePatchTask on a worker thread, and restoreRect reads a file that starts with five ints
 * (width, height, left, top, format) followed by row data. Undo is not supported.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.Profiler;

public final class RestoreStateCommand extends CanvasCommand {
    private static boolean verbose = false;
    private static boolean enabled = true;

    private static Rect scratchRect = new Rect();

    /**
     * Copies the width x height region at (left, top) of source, whose rows
     * are sourceWidth pixels wide, into target and rewinds target.
     */
    public static void copyRegion(ByteBuffer source, ByteBuffer target,
	    int left, int top, int width, int height, int sourceWidth) {
	// All offsets are in bytes. For example, left 2, top 1 and sourceWidth 10 start at (10+2)*4 =
	// 48, and each later row starts 40 bytes further on. The limits on both buffers keep each get
	// and put to one row of width*4 bytes.
	int rowBytes = sourceWidth * 4;
	byte[] line = new byte[width * 4];
	int offset = (top * sourceWidth + left) * 4;
	for (int i = 0; i < height; i++) {
	    source.limit(offset + width * 4);
	    source.position(offset);
	    target.limit(target.position() + width * 4);
	    source.get(line);
	    target.put(line);
	    offset += rowBytes;
	}
	// Leaves target readable from its start over its full capacity. source keeps the limit and
	// position of the last row.
	target.limit(target.capacity());
	target.rewind();
    }

    private static void restoreRect(Workspace document, int layerId,
	    String tmpFilePath) {
	document.findLayer(layerId);
	try (RandomAccessFile tmpFile = new RandomAccessFile(tmpFilePath, "rw")) {
	    FileChannel tmpChannel = tmpFile.getChannel();
	    ByteBuffer pixBuffer = document.getByteBuffer();

	    Profiler profiler = new Profiler();
	    int width = tmpFile.readInt();
	    int height = tmpFile.readInt();
	    int left = tmpFile.readInt();
	    int top = tmpFile.readInt();
	    tmpFile.readInt(); // format, ignored
	    Log.d("", "Rect width " + width + " height " + height + " left "
		    + left + " top " + top);

	    int bitmapRowSize = document.getCompositeBitmap().getWidth();
	    for (int row = 0; row < height; row++) {
		// Each row from the file goes straight to its place in the workspace buffer. Row r lands
		// at byte (left + (top + r) * bitmap width) * 4, the limit stops the channel read after
		// width*4 bytes, and the file position carries on from the previous row.
		int fileOffset = left * 4 + (top + row) * bitmapRowSize * 4;
		pixBuffer.limit(fileOffset + width * 4);
		pixBuffer.position(fileOffset);
		tmpChannel.read(pixBuffer);
	    }
	    // Resets the buffer so that copyPixelsFromBuffer reads the whole buffer from the start.
	    pixBuffer.limit(pixBuffer.capacity());
	    pixBuffer.position(0);
	    document.getCompositeBitmap().copyPixelsFromBuffer(pixBuffer);
	    // Only the restored rectangle is copied from the composite to the layer.
	    Rect rect = new Rect(left, top, left + width, top + height);
	    document.findLayer(layerId).getCanvas().drawBitmap(
		    document.getCompositeBitmap(), rect, rect, srcPaint);
	    profiler.logSubtask("rectangle restored");
	} catch (Exception e) {
	    e.printStackTrace();
	    // Any failure, whether I/O or not, is rethrown unchecked, and the original cause survives
	    // only in the printed stack trace.
	    throw new RuntimeException("Error restoring checkpoint");
	}
    }

    public static void saveRegion(Workspace document, Bitmap clipBitmap,
	    String targetPath) {
	// The region is always the whole clip bitmap at (0, 0), so left and top are zero here.
	scratchRect.set(0, 0, clipBitmap.getWidth(), clipBitmap.getHeight());

	final ByteBuffer layerPix = document.getByteBuffer();
	final int width = scratchRect.width();
	final int height = scratchRect.height();
	final int left = scratchRect.left;
	final int top = scratchRect.top;

	ByteBuffer buffer = document.getBufferPool().allocate(
		width * height * 4);

	// Copy layer pixels to ByteBuffer object
	layerPix.rewind(); // position = 0
	layerPix.limit(layerPix.capacity());
	// copyPixelsToBuffer needs the workspace buffer to be large enough for the whole clip bitmap.
	clipBitmap.copyPixelsToBuffer(layerPix);

	// Copy rectangular region from the layer buffer to the pooled buffer
	final int clipWidth = clipBitmap.getWidth();
	byte[] line = new byte[width * 4];
	for (int i = 0, offset = top * clipWidth * 4 + left * 4; i < height; i++, offset += clipWidth * 4) {
	    layerPix.limit(offset + width * 4);
	    layerPix.position(offset);
	    buffer.limit(buffer.position() + width * 4);
	    layerPix.get(line);
	    buffer.put(line);
	}

	// Hand the copied region to a worker thread and wait for it
	buffer.limit(buffer.capacity());
	buffer.rewind();
	Thread thread = new Thread(new SavePatchTask(layerPix, targetPath,
		width, height, left, top, buffer));
	try {
	    thread.start();
	    // join makes the caller block until the patch task ends. An interrupt only prints the
	    // stack trace and returns.
	    thread.join();
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
    }

    private transient Workspace document;
    private int layerId;
    /**
     * Maps each layer id to the temporary file that holds its saved pixels. Its key set also
     * decides which layers must exist.
     */
    private HashMap savedLayers;

    /**
     * Saved stacking order of layer ids, applied through setLayerOrder.
     */
    private ArrayList layerOrder;

    @Override
    public final void execute() {
	int filterLayer = layerId;
	Log
		.d(getClass().getName(),
			"SaveStateCommand: Loading state ");
	// restore the layer list
	for (int i = document.getLayerCount() - 1; i >= 0; i--) {
	    int id = document.getLayer(i).getId();
	    String tmpFilePath = (String) savedLayers.get(id);
	    if (tmpFilePath == null) {
		Log.w(getClass().getName(), "Removing layer: " + i + " id: "
			+ id);
		document.removeLayer(i);
	    } else {
		// A layerId of -1 restores the pixels of every surviving layer; any other value restores
		// only that layer. Layers re-created below always get their pixels restored.
		if (filterLayer == -1 || filterLayer == id) {
		    Log.w(getClass().getName(),
			    "Restoring modified layer: " + i + " id: " + id
				    + " from " + tmpFilePath);
		    restoreRect(document, id, tmpFilePath);
		}
	    }
	}

	// pass 1 & 2 (add layers & restore stack order)
	for (Iterator iterator = savedLayers.keySet().iterator(); iterator
		.hasNext();) {
	    int id = ((Integer) iterator.next()).intValue();
	    try {
		document.findLayer(id);
	    } catch (Exception e) {
		Log.w(getClass().getName(), "Restoring deleted layer:  id: "
			+ id);
		document.appendLayer(id);
		String tmpFilePath = (String) savedLayers.get(id);
		restoreRect(document, id, tmpFilePath);
	    }
	}
	// The order is set only after every saved layer exists.
	document.setLayerOrder(layerOrder);
	for (Iterator iterator = layerOrder.iterator(); iterator.hasNext();) {
	    Integer id = (Integer) iterator.next();
	    Log.w(getClass().getName(), "Restoring layer order " + id);
	}
    }

    @Override
    public final int getLayerIndex() {
	return layerId;
    }

    @Override
    public final void undo() {
	throw new RuntimeException("Not implemented!");
    }
}
