/*
 * Holds an ordered stack of same-sized layers and composites them, with each layer's opacity and
 * blend mode, onto a canvas or a composite bitmap. reset must come first: it sizes every buffer
 * and empties the undo history, so beginUndoGroup must then run before execute, which appends to
 * the newest group. Executed commands join the newest undo group, capped at 10, and clear the redo
 * stack unless they are redos; undo and redo move them between the two stacks. Buffers a command
 * requests from the pool are tracked per command and returned when it is discarded. Observers hear
 * of each executed or undone command and each active-layer change.
 */
package org.dorvoria.paint.layers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.BufferAllocator;
import org.dorvoria.paint.CanvasCommand;
import org.dorvoria.paint.ThreadedFilter;
import org.dorvoria.paint.ToolSettings;
import org.dorvoria.paint.util.MemoryLogger;
import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.paint.util.Profiler;

public final class Workspace extends Observable {

	/**
	 * There is one shared transfer mode for each non-normal BlendMode, and draw reuses them, so it
	 * creates no new objects per layer on each frame.
	 */
	private static final PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
	private static final PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
	private static final PorterDuffXfermode lightenMode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
	private static final PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

	private int width;
	private int height;
	private Bitmap.Config pixelConfig;
	/**
	 * The composite bitmap is sized to the workspace. flatten renders into it, resize uses it as
	 * its copy source, and draw paints it in place of a layer whose filter worker reports being up
	 * to date.
	 */
	private Bitmap compositeBitmap;
	private Canvas compositeCanvas;
	/**
	 * Layers are in bottom-to-top order: draw walks from index 0 upward, so later entries paint
	 * over earlier ones. addLayer keeps ids unique.
	 */
	private ArrayList layers = new ArrayList(5);

	/**
	 * This is the backing store for buffer indices 0 and 3. primaryBuffer is an int view over it,
	 * so writes through one show in the other.
	 */
	private ByteBuffer byteBuffer;
	private BufferAllocator bufferPool = new BufferAllocator();
	public IntBuffer primaryBuffer;
	public IntBuffer secondaryBuffer;
	private IntBuffer tertiaryBuffer;

	private Context context;
	/**
	 * This is the next id that nextLayerId hands out. addLayer raises it past any larger id it is
	 * given, so ids from nextLayerId stay above every explicitly added id. For example,
	 * addLayer(150, 0) with the counter at 100 moves it to 151.
	 */
	private int nextLayerCounter = 100;
	/**
	 * It stays -1 until setActiveLayer accepts an existing id.
	 */
	private int activeLayerId = -1;
	private int overlayColor = 0xFF0000FF;
	/**
	 * executeCommand sets this and only clearDirty resets it, so undo alone leaves the flag
	 * unchanged.
	 */
	private boolean dirty = false;
	
	private int backgroundColor;
	private ToolSettings primaryMask;
	private ToolSettings secondaryMask;
	private ToolSettings tertiaryMask = new ToolSettings();
	/**
	 * These are the alpha-only bitmaps from loadMask, in load order. A ToolSettings offset indexes
	 * into this list.
	 */
	private ArrayList masks = new ArrayList();
	private Paint paint = new Paint();
	private Bitmap scratchBitmap;
	private Bitmap checkerBoard;
	
	/**
	 * Each entry is an ArrayList of commands forming one group, with the newest group last. It
	 * must hold at least one group before the first execute, because executeCommand reads the last
	 * entry.
	 */
	private ArrayList undoStack = new ArrayList();
	/**
	 * This is a flat list of undone commands with the newest last, so redo replays them in reverse
	 * order of undoing.
	 */
	private ArrayList redoStack = new ArrayList();
	/**
	 * A value of -2 means no command has been recorded yet. Only the first executed command or any
	 * undo sets it.
	 */
	private int lastCommandLayerId = -2;
	/**
	 * reset fills this with id -1 layers while a trial is active. They never enter the layers
	 * list; only releaseLayerBuffers touches them again, to recycle them.
	 */
	private ArrayList spareLayers = new ArrayList(3);
	/**
	 * This maps each command to the list of pool ByteBuffers it requested. HashMap keys it by the
	 * command's equals and hashCode.
	 */
	private Map commandBuffers = new HashMap();

	/**
	 * This only loads the checkerboard. No layers or buffers exist until reset, so width, height
	 * and pixelConfig stay unset until then.
	 */
	public Workspace(Context context) {
		this.context = context;
		
		checkerBoard = BitmapFactory.decodeResource(context.getResources(), R.drawable.checker_board);
	}
	
	/**
	 * Active and spare layers are recycled and their lists emptied before freeMemory releases the
	 * composite, the buffers and the history. Any Layer reference held elsewhere then has a null
	 * bitmap.
	 */
	private void releaseLayerBuffers() {
		if (layers != null) {
			Iterator iterator = layers.iterator();
			while (iterator.hasNext()) {
				((Layer) iterator.next()).recycle();
			}
			layers.clear();
			
			iterator = spareLayers.iterator();
			while (iterator.hasNext()) {
				((Layer) iterator.next()).recycle();
			}
			spareLayers.clear();
		}
		freeMemory();
	}
	
	/**
	 * The undo history, redo history and per-command buffer map are cleared here as well, before
	 * the pool is told to free everything, so no command keeps a reference into freed pool memory.
	 */
	private void freeMemory() {
		Log.d(getClass().getName(), "Freeing memory");
		if (compositeBitmap != null) {
			compositeBitmap.recycle();
		}
		compositeBitmap = null;
		compositeCanvas = null;
		
		if (scratchBitmap != null) {
			scratchBitmap.recycle();
		}
		scratchBitmap = null;

		byteBuffer = null;
		primaryBuffer = null;
		secondaryBuffer = null;
		tertiaryBuffer = null;
		
		undoStack.clear();
		redoStack.clear();
		commandBuffers.clear();
		
		bufferPool.freeAll();
	}
	
	/**
	 * This is debug output only: each command followed by the buffers it owns, logged after every
	 * allocateCommandBuffer.
	 */
	private void logCommandBuffers() {
		Iterator iterator = commandBuffers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Log.d(getClass().getName(), "Command: " + entry.getKey());
			Iterator buffers = ((ArrayList) entry.getValue()).iterator();
			while (buffers.hasNext()) {
				Log.d(getClass().getName(), "  Buffer " + buffers.next());
			}
		}
	}
	
	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set.
	 */
	private void notifyChanged() {
		Log.d(getClass().getName(), "workspace.observable");
		setChanged();
		notifyObservers();
	}
	
	/**
	 * This runs a command and records it in the newest undo group. A fresh command, with redo
	 * false, invalidates the redo history: every command in redoStack has its buffers returned to
	 * the pool and the stack is emptied. A redo keeps the remaining redoStack.
	 */
	private void executeCommand(CanvasCommand command, boolean redo) {
		MemoryLogger.logMemoryUsage();

		int cmdLayerId = command.getLayerIndex();
		dirty = true;

		command.perform(redo);

		((ArrayList) undoStack.get(undoStack.size() - 1)).add(command);

		// Only the first command after construction sets this here; later changes come from undo.
		if (lastCommandLayerId == -2) {
			lastCommandLayerId = cmdLayerId;
		}

		// The group is capped at 10 commands by dropping from the front, oldest first, and freeing
		// their buffers. For example, in a fresh group (no-op plus 10 commands) the 11th add drops
		// index 0, the no-op itself.
		ArrayList commandGroup = (ArrayList) undoStack.get(undoStack.size() - 1);
		while (commandGroup.size() > 10) {
			CanvasCommand oldCommand = (CanvasCommand) commandGroup.remove(0);
			discardCommandMemory(oldCommand);
		}

		if (!redo) {
			Iterator iterator = redoStack.iterator();
			while (iterator.hasNext()) {
				CanvasCommand redoCommand = (CanvasCommand) iterator.next();
				discardCommandMemory(redoCommand);
			}
			redoStack.clear();
		}

		Log.d(getClass().getName(), "Executed: " + command + " Undo stack size: " + undoStack.size() + ", redo stack size: " + redoStack.size());

		notifyChanged();
	}

	/**
	 * Dimensions are stored before freeMemory because getWidth and getHeight feed the sizes. Each
	 * buffer holds width * 4 * height bytes, e.g. 800 x 600 gives 1,920,000 bytes. tertiaryBuffer
	 * is a heap buffer of width * height ints, so its array can be read directly.
	 */
	private void allocateBuffers(int width, int height, Config pixelConfig, int backgroundColor) {
		this.width = width;
		this.height = height;
		this.pixelConfig = pixelConfig;
		this.backgroundColor = backgroundColor;

		// The old composite, buffers and history are released before allocating, so the pool can
		// hand their memory out again at the new size.
		freeMemory();
	
		byteBuffer = bufferPool.allocate(getWidth() * 4 * getHeight());
		primaryBuffer = byteBuffer.asIntBuffer();

		// secondaryBuffer has its own allocation, so unlike index 3 it never shares bytes with
		// primaryBuffer.
		secondaryBuffer = bufferPool.allocate(getWidth() * 4 * getHeight()).asIntBuffer();
		tertiaryBuffer = IntBuffer.allocate(getWidth() * getHeight());
		
		compositeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), getPixelConfig());
		compositeCanvas = new Canvas(compositeBitmap);
	}
	
	/**
	 * This returns every buffer the command requested to the pool and drops its map entry. A
	 * command with no entry leaves everything unchanged.
	 */
	private void discardCommandMemory(CanvasCommand command) {
		Log.d(getClass().getName(), "Discarding memory associated with command: " + command);
		ArrayList list = (ArrayList) commandBuffers.get(command);
		if (list != null) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				ByteBuffer buffer = (ByteBuffer) iterator.next();
				bufferPool.free(buffer);
			}
			commandBuffers.remove(command);
		}
	}
	
	/**
	 * Index 0 to 3 only. Index 2 is the heap buffer. Index 3 is a new int view of
	 * byteBuffer with its own position, sharing the same bytes as index 0.
	 */
	private IntBuffer getBuffer(int index) {
		IntBuffer buffer;
		if (index == 0) {
			buffer = primaryBuffer;
		} else if (index == 1) {
			buffer = secondaryBuffer;
		} else if (index == 2) {
			buffer = tertiaryBuffer;
		} else if (index == 3) {
			buffer = byteBuffer.asIntBuffer();
		} else {
			throw new RuntimeException("Invalid buffer index: " + index);
		}
		
		return buffer;
	}

	/**
	 * This takes the most recently undone command and re-executes it with redo true. It lands in
	 * the current undo group, and the other redo entries survive.
	 */
	public final void redo() {
		Log.w(getClass().getName(), "redoing");
		if (canRedo()) {
			CanvasCommand command = (CanvasCommand) redoStack.remove(redoStack.size() - 1);
			executeCommand(command, true);
		}
	}

	/**
	 * Rewinds the byte buffer and opens it to its full capacity before a raw copy.
	 */
	public final void prepareByteBuffer() {
		PaintUtils.rewindBuffer(byteBuffer);
	}

	public final ByteBuffer getByteBuffer() {
		return byteBuffer;
	}
	
	/**
	 * Only ARGB_8888 is accepted and gives 4. Any other config throws, including an unset one
	 * before reset.
	 */
	public final int getBytesPerPixel() {
		int result;
		if (pixelConfig == Config.ARGB_8888) {
			result = 4;
		} else {
			throw new RuntimeException("Invalid pixel format: " + pixelConfig);
		}
		return result;
	}
	
	/**
	 * The buffer stays tracked under the command until discardCommandMemory runs for it, on group
	 * overflow or redo invalidation, or until freeMemory clears the whole map. Repeated calls for
	 * the same command append to its list.
	 */
	public final ByteBuffer allocateCommandBuffer(CanvasCommand command, int byteSize) {
		if (command == null) {
			throw new RuntimeException("Command object cannot be null");
		}
		ByteBuffer buffer = bufferPool.allocate(byteSize);

		ArrayList list = (ArrayList) commandBuffers.get(command);

		if (list == null) {
			list = new ArrayList();
		}
		list.add(buffer);
		commandBuffers.put(command, list);
		
		logCommandBuffers();

		return buffer;
	}
	
	/**
	 * This inserts a blank layer at the given index (0 is the bottom) and makes it active, which
	 * notifies observers. The counter is raised before the duplicate check, so a rejected
	 * duplicate id still moves it. An index outside 0..size throws from ArrayList.add.
	 */
	public final Layer addLayer(int layerId, int index) {
		nextLayerCounter = Math.max(nextLayerCounter, layerId + 1);
		if (!hasLayer(layerId)) {
			Layer aLayer = new Layer(getWidth(), getHeight(), getPixelConfig(), layerId);
			layers.add(index, aLayer);
			setActiveLayer(aLayer.getId());
			return aLayer;
		}
		throw new RuntimeException("Attempting to add layer with ID " + layerId + " when a layer with that ID already exists.");
	}

	public final BufferAllocator getBufferPool() {
		return bufferPool;
	}

	/**
	 * An unknown id throws without changing the active layer or notifying.
	 */
	public final void setActiveLayer(int layerId) {
		if (hasLayer(layerId)) {
			activeLayerId = layerId;
			
			notifyChanged();
			
			Log.d(getClass().getName(), "Active layer ID changed to " + activeLayerId);
			return;
		}
		throw new IllegalArgumentException("Layer ID " + layerId + " could not be found.");
	}
	
	/**
	 * Layers are recycled before allocateBuffers sets the new size. Afterward both the layer list
	 * and undoStack are empty, so callers must add layers and call beginUndoGroup before executing
	 * commands.
	 */
	public final void reset(int width, int height, Config pixelConfig, int backgroundColor) {
		releaseLayerBuffers();
		allocateBuffers(width, height, pixelConfig, backgroundColor);
		if (LicenseCheck.isTrialActive()) {
			spareLayers.add(new Layer(width, height, pixelConfig, -1));
			spareLayers.add(new Layer(width, height, pixelConfig, -1));
			spareLayers.add(new Layer(width, height, pixelConfig, -1));
		}
	}
	
	/**
	 * The new size is stored first, so each replacement layer is created at the new size. During
	 * the loop the composite bitmap is still the old size. It serves as the copy source for each
	 * old layer, which is drawn through the matrix into the new layer. allocateBuffers must come
	 * after the loop because it recycles that bitmap. It also clears the undo history and opens a
	 * new undo group, so the command that resized can still be recorded.
	 */
	public final void resize(int width, int height, Matrix matrix) {
		this.width = width;
		this.height = height;

		for (int i = 0; i < layers.size(); i++) {
			Layer layer = getLayer(i);
			// The layer and the composite still share the old size here, so this copies the whole
			// old layer to the composite before the layer's bitmap is recycled.
			compositeCanvas.drawBitmap(layer.getBitmap(), 0.0f, 0.0f, CanvasCommand.srcPaint);
			layer.recycle();

			Layer newLayer = new Layer(this.width, this.height, this.pixelConfig, layer.getId());
			// The matrix maps old coordinates into the new bitmap. For example, a 2x scale turns a
			// 400 x 300 image into one filling 800 x 600.
			newLayer.getCanvas().drawBitmap(compositeBitmap, matrix, null);
			// The replacement keeps the old id and list position, so activeLayerId and the layer
			// order stay valid.
			layers.set(i, newLayer);
		}

		allocateBuffers(this.width, this.height, this.pixelConfig, this.backgroundColor);
		beginUndoGroup();
	}

	/**
	 * This paints onto the composite without clearing it, so repeated calls stack on whatever is
	 * already there.
	 */
	public final void drawLayer(int layerId, Paint paint) {
		Layer layer = findLayer(layerId);
		compositeCanvas.drawBitmap(layer.getBitmap(), 0.0f, 0.0f, paint);
	}
	
	/**
	 * This paints the background unless it is 0, then each visible layer from bottom to top with
	 * its opacity as alpha and its blend mode's transfer mode. NORMAL leaves the paint's default
	 * transfer mode, plain source-over.
	 */
	public final void draw(Canvas canvas, ThreadedFilter worker) {
		paint.reset();
		
		if (backgroundColor != 0) {
			canvas.drawColor(backgroundColor);
		}
		
		for (int i = 0; i < layers.size(); i++) {
			Bitmap drawn;
			Layer layer = getLayer(i);
			if (layer.isVisible()) {
				Bitmap sourceBitmap = layer.getBitmap();
				drawn = sourceBitmap;
				// For the layer the worker targets, applyNow is called first when the worker is
				// opaque. The composite bitmap is drawn in that layer's place only when the worker
				// reports being up to date.
				if (worker != null) {
					if (worker.getLayerIndex() == layer.getId()) {
						if (worker.isOpaque()) {
							worker.applyNow();
						}
						if (worker.isUpToDate()) {
							drawn = compositeBitmap;
						}
					}
				}

				// The reset here matters because a NORMAL layer drawn after a SCREEN layer would
				// otherwise inherit the screen mode.
				paint.reset();
				paint.setAlpha(layer.getOpacity());
				switch (layer.getBlendMode()) {
				case SCREEN:
					paint.setXfermode(screenMode);
					break;
				case MULTIPLY:
					paint.setXfermode(multiplyMode);
					break;
				case LIGHTEN:
					paint.setXfermode(lightenMode);
					break;
				case DARKEN:
					paint.setXfermode(darkenMode);
					break;
				}

				canvas.drawBitmap(drawn, 0.0f, 0.0f, paint);
			}
		}
	}
	
	/**
	 * findLayer throws on an unknown id before layers is reassigned, so a bad id leaves the old
	 * order in place.
	 */
	public final void setLayerOrder(ArrayList layerIds) {
		ArrayList reorderedLayers = new ArrayList();
		
		for (Integer layerId : (ArrayList<Integer>)layerIds) {
			reorderedLayers.add(findLayer(layerId));
		}
		
		layers = reorderedLayers;
	}
	
	public final void registerObserver(Observer observer) {
		addObserver(observer);
	}
	
	/**
	 * An offset past the end of masks becomes 0; for example, with 3 masks an offset of 3 or 5
	 * becomes 0. The caller's object itself is modified.
	 */
	public final void setPrimaryMask(ToolSettings maskConfig) {
		maskConfig.offset = (maskConfig.offset >= masks.size()) ? 0 : maskConfig.offset;
		this.primaryMask = maskConfig;
	}
	
	public final void execute(CanvasCommand command) {
		executeCommand(command, false);
	}
	
	/**
	 * Pixels are copied into the chosen buffer from its start. A direct buffer yields null. Index
	 * 2, a heap IntBuffer of width * height ints, yields its backing array.
	 */
	public final int[] readPixels(Bitmap bitmap, int buffer) {
		IntBuffer byteBuffer = getBuffer(buffer);
		PaintUtils.rewindBuffer(byteBuffer);
		bitmap.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.isDirect() ? null : byteBuffer.array();
	}
	
	public final void setOverlayColor(int color) {
		this.overlayColor = color;
	}
	
	/**
	 * Removal happens before insertion, so to is an index into the shortened list. For example,
	 * with ids [A,B,C], moveLayer(0, 2) gives [B,C,A]. The id loops before and after only log.
	 */
	public final void moveLayer(int from, int to) {
		Iterator layerIterator = layers.iterator();
		while (layerIterator.hasNext()) {
			Layer layer = (Layer) layerIterator.next();
			Log.d(getClass().getName(), "x = " +layer.getId());
		}
		layers.add(to, layers.remove(from));
		Log.d(getClass().getName(), "Moving layer at index " + from + " to index " + to);
		
		layerIterator = layers.iterator();
		while (layerIterator.hasNext()) {
			Layer layer = (Layer) layerIterator.next();
			Log.d(getClass().getName(), "x = " +layer.getId());
		}
	}
	
	/**
	 * This is the reverse of readPixels: the bitmap is filled from the chosen buffer, read from
	 * its start.
	 */
	public final void writePixels(Bitmap bitmap, int buffer) {
		IntBuffer byteBuffer = getBuffer(buffer);
		PaintUtils.rewindBuffer(byteBuffer);
		bitmap.copyPixelsFromBuffer(byteBuffer);
	}
	
	public final void setSecondaryMask(ToolSettings maskConfig) {
		maskConfig.offset = (maskConfig.offset >= masks.size()) ? 0 : maskConfig.offset;
		this.secondaryMask = maskConfig;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
	
	public final void clearDirty() {
		dirty = false;
	}
	
	/**
	 * The resource is decoded as ALPHA_8, only the extractAlpha copy is kept, and the decoded
	 * bitmap is recycled. The new mask's index is the mask count before the call, the value
	 * getMask and ToolSettings offsets use.
	 */
	public final void loadMask(int resourceId) {
		Bitmap bitmap;
		Resources resources = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
		
		Bitmap maskBitmap = bitmap.extractAlpha();
		
		masks.add(maskBitmap);
		
		bitmap.recycle();
	}

	public final int getActiveLayerId() {
		return activeLayerId;
	}
	
	public final Bitmap getMask(int id) {
		return (Bitmap) masks.get(id);
	}

	public final int getActiveLayerIndex() {
		return indexOfLayer(activeLayerId);
	}

	public final Layer appendLayer(int layerId) {
		return addLayer(layerId, layers.size());
	}
	
	/**
	 * The post-increment returns the current value, so the first id handed out after construction
	 * is 100.
	 */
	public final int nextLayerId() {
		return nextLayerCounter++;
	}
	
	public final void drawLayerDefault(int layerId) {
		drawLayer(layerId, CanvasCommand.srcPaint);
	}
	
	public final Context getContext() {
		return context;
	}
	
	public final Layer getLayer(int index) {
		return (Layer) layers.get(index);
	}
	
	public final Layer findLayer(int id) {
		int i = 0;
		while (i < layers.size()) {
			if (getLayer(i).getId() == id) {
				return getLayer(i);
			}
			i++;
		}

		throw new IllegalArgumentException("Layer ID " + id + " could not be found.");
	}
	
	public final ToolSettings getPrimaryMask() {
		return primaryMask;
	}
	
	public final ToolSettings getSecondaryMask() {
		return secondaryMask;
	}
	
	public final boolean hasLayer(int id) {
		int i = 0;
		while (i < layers.size()) {
			if (getLayer(i).getId() == id) {
				return true;
			}
			i++;
		}

		return false;
	}
	
	public final int getOverlayColor() {
		return overlayColor;
	}

	public final int indexOfLayer(int id) {
		int i = 0;
		while (i < layers.size()) {
			if (getLayer(i).getId() == id) {
				return i;
			}
			i++;
		}

		throw new IllegalArgumentException("Layer ID " + id + " could not be found.");
	}
	
	public final ToolSettings getTertiaryMask() {
		return tertiaryMask;
	}

	/**
	 * The last remaining layer is never removed. Afterward the layer below becomes active, or the
	 * new bottom if index 0 went; for example, removing index 0 of [A,B,C] activates B. The bitmap
	 * is recycled only after the layer leaves the list.
	 */
	public final void removeLayer(int index) {
		if (layers.size() == 1) {
			return;
		}

		Layer layer = (Layer) layers.get(index);
		layers.remove(layer);
		setActiveLayer(getLayer(Math.max(0, index - 1)).getId());
		layer.recycle();
		System.gc();
	}
	
	public final int getMaskCount() {
		return masks.size();
	}
	
	/**
	 * Each group starts with a NoopCommand. undo pops that no-op like any other command and drops
	 * the group once it is empty, letting the next undo reach the previous group.
	 */
	public final void beginUndoGroup() {
		NoopCommand noop = new NoopCommand(this);
		ArrayList list = new ArrayList();
		list.add(noop);
		undoStack.add(list);
	}
	
	public final int addLayerAndGetId() {
		return appendLayer(nextLayerId()).getId();
	}

	public final void destroy() {
		releaseLayerBuffers();
		context = null;
	}
	
	/**
	 * Only a transparent background needs the erase, because draw otherwise covers the composite
	 * with the background color. A null worker makes draw use real layer bitmaps, never the
	 * composite drawing onto itself.
	 */
	public final void flatten() {
		if (backgroundColor == 0) {
			compositeBitmap.eraseColor(0);
		}
		draw(compositeCanvas, null);
	}
	
	public final int getLayerCount() {
		return layers.size();
	}
	
	public final int getBackgroundColor() {
		return backgroundColor;
	}
	
	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	public final Bitmap getCompositeBitmap() {
		return compositeBitmap;
	}
	
	public final Canvas getCompositeCanvas() {
		return compositeCanvas;
	}
	
	public final Config getPixelConfig() {
		return this.pixelConfig;
	}

	// The first group's no-op placeholder does not count as an undoable command.
	public final boolean canUndo() {
		return (undoStack.size() > 1) || (undoStack.size() == 1 && ((ArrayList)undoStack.get(0)).size() > 1);
	}
	
	public final boolean canRedo() {
		return !redoStack.isEmpty();
	}
	
	/**
	 * This pops the newest command of the newest group and undoes it. On
	 * UnsupportedOperationException the command is put back, a toast is shown, and nothing else
	 * changes or notifies. Otherwise the command moves to redoStack, and an emptied group is
	 * removed.
	 */
	public final void undo() {
		Log.w(getClass().getName(), "Undoing...");
		if (canUndo()) {
			Profiler p = new Profiler();
			Log.w(getClass().getName(), "Undoing2...");
			ArrayList commandGroup = (ArrayList) undoStack.get(undoStack.size() - 1);
			CanvasCommand command = (CanvasCommand) commandGroup.remove(commandGroup.size() - 1);
			try {
				command.undo();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
				commandGroup.add(command);
				Toast.makeText(context, "Undo not supported for this operation", Toast.LENGTH_SHORT).show();
				return;
			}
			redoStack.add(command);
			// After an undo, this holds the layer of the command just undone, overriding the value
			// set by the first execute.
			lastCommandLayerId = command.getLayerIndex();
			if (commandGroup.isEmpty()) {
				undoStack.remove(undoStack.size() - 1);
				undoStack.get(undoStack.size() - 1);
			}
			Log.w(getClass().getName(), "undo stack size: " + undoStack.size() + ", redo stack size: " + redoStack.size());

			p.logSubtask("undo complete");
			notifyChanged();
		}
	}
	
}
