/*
 * Supplies the brush gallery with one square image view per brush mask of a Workspace. The mask
 * whose index equals settings.offset is marked with the active color. That highlight is read from
 * the shared settings each time a view is bound. For this reason BrushGalleryClickListener calls
 * notifyDataSetChanged after changing the offset, so the visible items rebind.
 */
package org.dorvoria.paint.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.ToolSettings;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;

/** Displays the available brush masks for the active brush. */
final class BrushGalleryAdapter extends BaseAdapter {

  private Context context;
  private ToolSettings settings;
  /**
   * Held weakly. Once the Workspace is collected, getCount reports 0 and getView returns its views
   * unchanged.
   */
  private WeakReference brushesRef;

  public BrushGalleryAdapter(Context context, Workspace masks, 
      ToolSettings settings)
  {
    this.context   = context;
    this.brushesRef = new WeakReference(masks);
    this.settings  = settings;
  }

  public final int getCount()
  {
    final Workspace brushes = (Workspace) brushesRef.get();
    return brushes == null ? 0 : brushes.getMaskCount();
  }

  public final Object getItem(int position)
  {
    return position;
  }

  public final long getItemId(int position)
  {
    return 0;
  }

  public final View getView(int position, View inView, ViewGroup parent)
  {
    ImageView imageView;
    if (inView == null) { // build and configure the image view
      final int padding = (int) PaintUtils.scaleByDensity(2f);
      imageView = new ImageView(context);
      // New views are 48 dp square with 2 dp padding. scaleByDensity needs PaintUtils.initDensity
      // to have run first.
      imageView.setLayoutParams(new Gallery.LayoutParams(
          (int) PaintUtils.scaleByDensity(48), (int) PaintUtils.scaleByDensity(48)));
      imageView.setPadding(padding, padding, padding, padding);
    } else {
      imageView = (ImageView) inView;
    }
    // show the brush mask at this position, highlighting the selected one
    final Workspace brushes = (Workspace) brushesRef.get();
    if (brushes != null)
    {
      Bitmap bmp = brushes.getMask(position);
      imageView.setImageBitmap(bmp);
      // SRC_ATOP with opaque white paints every visible mask pixel white while keeping the mask's
      // own alpha.
      imageView.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
      if (position == settings.offset)
        imageView.setBackgroundColor(
            imageView.getResources().getColor(R.color.view_active_color));
      else
        imageView.setBackgroundColor(0);
    }
    return imageView;
  }
}
