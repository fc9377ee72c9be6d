/*
 * Turns the opacity slider into an undoable command only when the user lets go, so one drag makes
 * one command rather than one per step.
 */
package org.dorvoria.paint;

import android.widget.SeekBar;

final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private EditDocumentActivity activity;
	
	OpacitySeekBarListener(EditDocumentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Do nothing
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int layer = activity.document.getActiveLayerId();
		// Reads progress as a percentage of 255: 50 gives 0.5 * 255 = 127.5, which is cut to 127.
		int value = (int) ((seekBar.getProgress() / 100f) * 255);
		activity.document.execute(new SetLayerValueCommand(activity.document, layer, value));
	}
}
