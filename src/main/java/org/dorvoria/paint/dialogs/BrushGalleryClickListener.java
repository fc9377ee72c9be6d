/*
 * Records the clicked gallery position as the active brush index in the shared settings, then
 * refreshes both the preview and the gallery.
 */
package org.dorvoria.paint.dialogs;

import android.view.View;
import android.widget.AdapterView;

import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;

/** 
 * Selects the clicked brush in the parent gallery. 
 */
final class BrushGalleryClickListener implements AdapterView.OnItemClickListener {
  
  private final ToolSettings settings;
  private final BrushPreviewer previewer;
  private BrushDialog dialog;
  private final BrushGalleryAdapter adapter;

  BrushGalleryClickListener(BrushDialog dialog, ToolSettings settings, 
      BrushPreviewer previewer, BrushGalleryAdapter adapter)
  {
    this.dialog    = dialog;
    this.settings  = settings;
    this.previewer = previewer;
    this.adapter   = adapter;
  }
  
  /** Sets the selected brush to the brush chosen. */
  public final void onItemClick(AdapterView parent, View v, int position, long id)
  {
    settings.offset = position;
    previewer.invalidate();
    // Rebinds the gallery so BrushGalleryAdapter moves its highlight to the new settings.offset.
    // Without this call, the old brush stays marked.
    adapter.notifyDataSetChanged();
  }
}
