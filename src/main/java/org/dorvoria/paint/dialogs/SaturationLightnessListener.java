package org.dorvoria.paint.dialogs;

import android.widget.ImageButton;

import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.widget.colorpicker.SaturationLightnessPicker;

/**
 * Makes the color picked in the {@link SaturationLightnessPicker} the dialog's selection and
 * shows it on the selected color button.
 */
final class SaturationLightnessListener implements SaturationLightnessPicker.Listener {
  private final ImageButton button;
  private ColorDialog dialog;

  SaturationLightnessListener(ColorDialog dialog, ImageButton button)
  {
    this.dialog = dialog;
    this.button = button;
  }

  public final void onColorChanged(int color)
  {
    dialog.selectedColor = color;
    PaintUtils.fillViewColor(button, color);
  }
}
