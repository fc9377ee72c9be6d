/*
 * Refreshes the editor UI from the document. The opacity bar shows the active layer's opacity as a
 * percentage, the canvas and layer list are redrawn, the undo and redo buttons follow canUndo and
 * canRedo, and the autosave progress is shown while autosaving is enabled.
 */
package org.dorvoria.paint;

import android.widget.ImageButton;
import android.widget.SeekBar;

import org.dorvoria.paint.layers.Layer;

final class UiRefreshRunnable implements Runnable {
	private final ImageButton undoButton;
	private final ImageButton redoButton;
	private final SeekBar seekBar;

	private EditDocumentActivity activity;

	UiRefreshRunnable(EditDocumentActivity activity, SeekBar opacitySeekbar, ImageButton undoButton, ImageButton redoButton) {
		this.activity = activity;
		this.seekBar = opacitySeekbar;
		this.undoButton = undoButton;
		this.redoButton = redoButton;
	}
	
	@Override
	public final void run() {
		Layer selected = activity.document.findLayer(activity.document.getActiveLayerId());
		float percent = selected.getOpacity() / 255f;
		// Opacity 0 to 255 becomes 0 to 100: 127 gives 49.8, which is cut to 49.
		// OpacitySeekBarListener maps 49 back to 124.
		seekBar.setProgress((int) (percent * 100));
		
		// postInvalidate may be called from any thread.
		activity.canvas.postInvalidate();
		activity.layerAdapter.notifyDataSetChanged();
		
		EditDocumentActivity.setButtonEnabled(undoButton, activity.document.canUndo());
		EditDocumentActivity.setButtonEnabled(redoButton, activity.document.canRedo());
		
		// While autosaving is enabled, a still running autosave is waited for behind its dialog.
		if (activity.autosaveEnabled) {
			activity.showAutosaveProgress();
		}
	}

}
