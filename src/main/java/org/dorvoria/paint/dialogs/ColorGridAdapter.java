/*
 * Feeds the palette from ColorDialog to its grid as one bordered square per color. getItem returns
 * the color itself, boxed, and ColorGridClickListener unboxes it as the choice.
 */
package org.dorvoria.paint.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.util.PaintUtils;

final class ColorGridAdapter extends BaseAdapter {

  private Context context;
  private int[] colors;

  public ColorGridAdapter(Context context, int[] colors)
  {
    this.context = context;
    this.colors  = colors;
  }

  public final int getCount()
  {
    return colors.length;
  }

  public final Object getItem(int position)
  {
    return colors[position];
  }

  public final long getItemId(int position)
  {
    return 0;
  }

  public final View getView(int position, View inView, ViewGroup parent)
  {
    ImageView imageView;
    if (inView == null) { // build and configure the image view
      imageView = new ImageView(context);

      final int padding = (int) PaintUtils.scaleByDensity(1f);
      final int itemSize = (int) PaintUtils.scaleByDensity(34f);
      // New cells are 34 dp square with a 1 dp border inset. FIT_CENTER stretches the 1×1
      // intrinsic-size drawable from fillViewColor across that inset.
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setBackgroundResource(R.drawable.border);
      imageView.setPadding(padding, padding, padding, padding);
      imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
    } else {
      imageView = (ImageView) inView;
    }
    // fill with the color at this position
    PaintUtils.fillViewColor(imageView, colors[position]);
    return imageView;
  }
}
