package org.dorvoria.paint.dialogs;

import android.widget.SeekBar;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

/** 
 * Adjusts the {@link ToolSettings#size} of the given {@link ToolSettings} based 
 * on the slider position, redrawing the preview area of a {@link BrushPreviewer} 
 * to show the result.
 */
final class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
  private final ToolSettings settings;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;

  BrushSizeListener(BrushDialog dialog, ToolSettings settings, BrushPreviewer previewer)
  {
    this.dialog     = dialog;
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
   * Slider 50 gives 22.75, stored as 23; slider 10 gives 2.83, stored as 3. Invalidating redraws
   * the preview stroke.
   */
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // squared between 2 and 85
    settings.size = Math.round(BrushDialog.sliderToValue(progress, 2f, 85f));
    previewer.invalidate();
  }
}
