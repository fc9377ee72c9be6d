/*
 * Copies the checkbox state into settings.enabled on each click and redraws the preview.
 */
package org.dorvoria.paint.dialogs;

import android.view.View;
import android.widget.CheckBox;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

final class PressureCheckListener implements View.OnClickListener {
  private final ToolSettings settings;
  private final CheckBox checkBox;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;

  PressureCheckListener(BrushDialog dialog, ToolSettings settings, CheckBox box, BrushPreviewer previewer)
  {
    this.dialog = dialog;
    this.settings = settings;
    checkBox = box;
    this.previewer = previewer;
  }

  public final void onClick(View v)
  {
    // By the time a click listener runs, the CheckBox has already toggled, so isChecked returns
    // the new state.
    settings.enabled = checkBox.isChecked();
    previewer.invalidate();
  }
}
