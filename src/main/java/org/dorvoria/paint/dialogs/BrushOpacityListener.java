package org.dorvoria.paint.dialogs;

import android.widget.SeekBar;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

/** 
 * Adjusts the {@link ToolSettings#opacity} of the given {@link ToolSettings} based 
 * on the slider position, redrawing the preview area of a {@link BrushPreviewer} 
 * to show the result.
 */
final class BrushOpacityListener implements SeekBar.OnSeekBarChangeListener {
  private final ToolSettings settings;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;

  BrushOpacityListener(BrushDialog dialog, ToolSettings settings, BrushPreviewer previewer)
  {
    this.dialog  = dialog;
    this.settings   = settings;
    this.previewer  = previewer;
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  /**
   * Slider 0 gives 1 and 100 gives 255. Slider 50 gives 64.5, which Math.round makes 65.
   * Invalidating redraws the preview with the new opacity.
   */
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // squared between 1 and 255
    settings.opacity = Math.round(BrushDialog.sliderToValue(progress, 1f, 255f));
    previewer.invalidate();
  }
}
