package org.dorvoria.paint.dialogs;

import android.view.View;

final class SelectedColorClickListener implements View.OnClickListener {
  private ColorDialog dialog;

  SelectedColorClickListener(ColorDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Only dismisses; the pickers have already put their color in the dialog, and the dismiss
   * listener applies it.
   */
  public final void onClick(View v)
  {
    dialog.dismiss();
  }
}
