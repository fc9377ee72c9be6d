package org.dorvoria.paint.dialogs;

import android.widget.SeekBar;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

/** 
 * Stores the selected brush angle mode in {@link ToolSettings#count} and 
 * redraws the preview area of a {@link BrushPreviewer} to show the result.
 */
final class BrushAngleListener implements SeekBar.OnSeekBarChangeListener {
  private final ToolSettings settings;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;

  BrushAngleListener(BrushDialog dialog, ToolSettings settings, BrushPreviewer previewer)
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

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // No curve is applied: progress is the mode itself. BrushDialog caps the bar at 2, so count is
    // 0, 1 or 2.
    settings.count = progress;
    previewer.invalidate();
  }

}
