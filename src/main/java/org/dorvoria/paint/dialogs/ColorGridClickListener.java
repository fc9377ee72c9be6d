/*
 * Takes the color of the tapped grid cell as the dialog's selection and closes the dialog at once.
 */
package org.dorvoria.paint.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

final class ColorGridClickListener implements AdapterView.OnItemClickListener {
  private final BaseAdapter adapter;
  private ColorDialog dialog;

  ColorGridClickListener(ColorDialog dialog, BaseAdapter adapter)
  {
    this.dialog = dialog;
    this.adapter = adapter;
  }
  
  public final void onItemClick(AdapterView parent, View v, int position, long id)
  {
    // Written before dismiss so that any dismiss handling already sees the new color.
    dialog.selectedColor = (Integer) adapter.getItem(position);
    dialog.dismiss();
  }

}
