package org.dorvoria.paint.dialogs;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
  private BrushDialog dialog;

  OkClickListener(BrushDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Only dismisses; each control has already written its value into the settings as it changed.
   */
  public final void onClick(View v)
  {
    dialog.dismiss();
  }
}
