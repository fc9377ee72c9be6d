package org.dorvoria.paint;

import android.util.Log;

import org.dorvoria.paint.layers.Workspace;

/** Applies an effect to the specified layer as an undoable command. */
public abstract class ThreadedFilter extends CanvasCommand {
	protected Workspace document;
	private Thread thread;
	protected volatile boolean upToDate = false;
	volatile boolean pendingUpdate = false;
	private Command continuation;
	protected int layerId;
	
	public ThreadedFilter(Workspace document, int layerIndex) {
		this.document = document;
		this.layerId = layerIndex;
	}
	
	protected abstract void applyFilter();
	
	public void setLevel(int level) {}
	
	public void setSize(int width, int height) {}
	
	/**
	 * Starts the effect on a new thread. If an effect is currently running,
	 * marks it so that the effect will be applied again at the end of the
	 * current run.
	 * 
	 * @param onComplete
	 *            -- handed to the worker that runs the effect.
	 */
	public final synchronized void startProcessing(Runnable onComplete) {
		Log.d(this.getClass().getName(), "startProcessing");
		// The check and the start happen under the same lock as isRunning, so two callers cannot
		// both start a thread. A worker that has already set upToDate (under this lock) is leaving
		// its loop and would never see pendingUpdate, so a new one is started.
		if (!isRunning() || upToDate) {
			this.thread = new Thread(new EffectRunnable(this, onComplete));
			this.upToDate = false;
			this.thread.start();
		} else {
			Log.d(this.getClass().getName(),
					"Filter will update again upon completion.");
			// The running worker is expected to see this flag and rerun. upToDate is cleared in
			// both branches.
			this.pendingUpdate = true;
			this.upToDate = false;
		}
	}
	
	public final void applyKernel(ConvolutionKernel kernel) {
		document.readPixels(document.findLayer(layerId).getBitmap(), 0);
		// A single pass reads primaryBuffer and leaves its result in secondaryBuffer.
		kernel.process(document.primaryBuffer, document.secondaryBuffer,
				document.getWidth(), document.getHeight());
		document.writePixels(document.getCompositeBitmap(), 1);
	}

	public final void applyKernelSeparable(ConvolutionKernel kernelX,
			ConvolutionKernel kernelY) {
		document.readPixels(document.findLayer(layerId).getBitmap(), 0);
		// The X pass writes into secondaryBuffer. The Y pass then writes back into primaryBuffer,
		// so the final result ends in primaryBuffer.
		kernelX.process(document.primaryBuffer, document.secondaryBuffer,
				document.getWidth(), document.getHeight());
		kernelY.process(document.secondaryBuffer, document.primaryBuffer,
				document.getWidth(), document.getHeight());
		document.writePixels(document.getCompositeBitmap(), 0);
	}
	
	/** Performs the effect directly on the current thread. */
	@Override
	public final void execute() {
		Log.d(this.getClass().getName(), "execute");
		// Calls after the first run the RegionSnapshot built below instead of refiltering.
		if (continuation != null) {
			continuation.run();
		} else {
			if (!upToDate) {
				applyFilter();
			}
			Brush.prepareLayer(document, layerId);
			document.findLayer(layerId).getCanvas().drawBitmap(
					document.getCompositeBitmap(),
					0.0f,
					0.0f,
					srcPaint);
			// undo needs this: continuation is null until execute has run once.
			continuation = new RegionSnapshot(document, this, layerId);
		}
	}
	
	public boolean isOpaque() {
		return false;
	}
	
	@Override
	public final void undo() {
		continuation.run();
	}
	
	@Override
	public final int getLayerIndex() {
		return this.layerId;
	}
	
	/**
	 * Reads a volatile field, so a write made by the worker thread is seen here.
	 */
	public final boolean isUpToDate() {
		return upToDate;
	}
	
	public final synchronized boolean isRunning() {
		return this.thread != null && this.thread.isAlive();
	}
	
	public final void waitForCompletion() throws InterruptedException {
		// Returns at once if no thread was ever started. Otherwise it joins the last one started.
		if (thread != null) {
			thread.join();
		}
	}
	
	/** Applies the filter on the current thread. */
	public final void applyNow() {
		applyFilter();
	}

	/**
	 * Clears the pending flag, so the worker's loop ends unless another update is requested.
	 */
	final void publishResult() {
		pendingUpdate = false;
	}

	public final void drawResult() {
		// Copies the layer onto the composite with srcPaint, replacing the composite's pixels.
		document.getCompositeCanvas().drawBitmap(
				document.findLayer(layerId).getBitmap(), 0.0f, 0.0f, srcPaint);
	}
}
