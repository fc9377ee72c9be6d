package org.dorvoria.paint.dialogs;

import android.view.View;

final class PreviousColorClickListener implements View.OnClickListener {
  private ColorDialog dialog;
  private final int color;

  PreviousColorClickListener(ColorDialog dialog, int color)
  {
    this.dialog = dialog;
    this.color = color;
  }

  /**
   * Goes back to the color the dialog was opened with, then dismisses so that it is applied.
   */
  public final void onClick(View v)
  {
    dialog.selectedColor = color;
    dialog.dismiss();
  }
}
