package org.dorvoria.paint.dialogs;

import android.widget.SeekBar;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

/** 
 * Adjusts the {@link ToolSettings#scale} of the given {@link ToolSettings} based 
 * on the slider position, redrawing the preview area of a {@link BrushPreviewer} 
 * to show the result.
 */
final class BrushSpacingListener implements SeekBar.OnSeekBarChangeListener {
  private final ToolSettings settings;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;

  BrushSpacingListener(BrushDialog dialog, ToolSettings settings, BrushPreviewer previewer)
  {
    this.dialog       = dialog;
    this.settings    = settings;
    this.previewer   = previewer;
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {

  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Unlike size and opacity, spacing is not rounded. Slider 50 gives 0.035 + 0.25 * 1.165 =
    // 0.32625; 0 gives 0.035 and 100 gives 1.20.
    settings.scale = BrushDialog.sliderToValue(progress, 0.035f, 1.20f); 
    previewer.invalidate();
  }
}
