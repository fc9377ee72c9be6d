/*
 * Refreshes the activity's effect preview only when the user releases the seek bar; progress
 * changes and touch starts do nothing, so one drag gives one preview.
 */
package org.dorvoria.paint;

import android.widget.SeekBar;

final class EffectParameterListener implements SeekBar.OnSeekBarChangeListener {
	private EditDocumentActivity activity;

	EffectParameterListener(EditDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.activity.applyEffectPreview();
	}
}
