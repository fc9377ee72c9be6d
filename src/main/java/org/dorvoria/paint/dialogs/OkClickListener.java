package org.dorvoria.paint.dialogs;

import android.app.Dialog;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
  private Dialog dialog;

  OkClickListener(Dialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Only dismisses; each control has already written its value into the settings (or the colour
   * into the colour dialog) as it changed, and the dismiss listener applies it.
   */
  public final void onClick(View v)
  {
    dialog.dismiss();
  }
}
