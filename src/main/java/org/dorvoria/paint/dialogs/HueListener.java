package org.dorvoria.paint.dialogs;

import org.dorvoria.widget.colorpicker.HuePicker;
import org.dorvoria.widget.colorpicker.SaturationLightnessPicker;

/**
 * Gives the hue picked in the {@link HuePicker} to the {@link SaturationLightnessPicker}, whose
 * own listener then updates the selection.
 */
final class HueListener implements HuePicker.Listener {
  private final SaturationLightnessPicker picker;
  private ColorDialog dialog;

  HueListener(ColorDialog dialog, SaturationLightnessPicker picker)
  {
    this.dialog = dialog;
    this.picker = picker;
  }

  public final void onHueChanged(float hue)
  {
    picker.setHue(hue);
  }
}
