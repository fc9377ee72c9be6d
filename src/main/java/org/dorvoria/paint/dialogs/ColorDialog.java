/*
 * Builds a color chooser with two tabs: a fixed swatch grid, and a hue picker paired with a
 * saturation-lightness picker. The chosen color is exposed through selectedColor. The caller seeds
 * the dialog with setSelectedColor, which pushes one color into both pickers and both color
 * buttons, and later reads the result with getSelectedColor. A grid click writes its color into
 * selectedColor and dismisses at once. Tapping the selected-color button dismisses with whatever
 * selection is current.
 */
package org.dorvoria.paint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import java.util.ArrayList;
import java.util.List;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.widget.colorpicker.HuePicker;
import org.dorvoria.widget.colorpicker.SaturationLightnessPicker;

public final class ColorDialog extends Dialog {
  
  /**
   * Package-private so that ColorGridClickListener can write it before dismissing.
   * getSelectedColor returns it.
   */
  int selectedColor;
  
  public ColorDialog(final Context context) 
  {
    super(context);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.color_dialog);

    TabHost mTabHost = 
      (TabHost) this.findViewById(R.id.TabHost01);     

    mTabHost.setup();
    
    // The swatch tab is added first, so it is child 0 of the tab widget and the tab shown on
    // opening.
    final TabSpec tabSpec02 = mTabHost.newTabSpec("tab2");
    tabSpec02.setContent(R.id.listView02);
    tabSpec02.setIndicator(null, context.getResources().getDrawable(R.drawable.swatch_icon));
    mTabHost.addTab(tabSpec02);

    final TabSpec tabSpec = mTabHost.newTabSpec("tab1");
    tabSpec.setContent(R.id.listView01);
    tabSpec.setIndicator(null, context.getResources().getDrawable(R.drawable.hsl_icon));
    mTabHost.addTab(tabSpec); 
    
    // Both tab indicators are forced to 50 dp tall. The child indexes follow the order of the
    // addTab calls above.
    mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = (int) PaintUtils.scaleByDensity(50);
    mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height = (int) PaintUtils.scaleByDensity(50);

    final ImageButton selectedColorButton = 
      (ImageButton) findViewById(R.id.selected_color_view);
    selectedColorButton.setOnClickListener(new OkClickListener(this));

    final SaturationLightnessPicker slSelector = 
      (SaturationLightnessPicker) findViewById(R.id.sat_light_selector);
    slSelector.setListener(
        new SaturationLightnessListener(this, selectedColorButton));
    
    final HuePicker hueSelector = 
      (HuePicker) findViewById(R.id.hue_selector);
    // The hue picker is linked through its listener to the saturation-lightness picker, and that
    // picker's listener is linked to the selected-color button.
    hueSelector.setListener(
        new HueListener(this, slSelector));
    

    final GridView colorGrid = (GridView) findViewById(R.id.colors_grid);
    final int[] colors = buildPalette();

    final ColorGridAdapter gridAdapter = new ColorGridAdapter(context, colors);
    colorGrid.setAdapter(gridAdapter);
    colorGrid.setOnItemClickListener(new ColorGridClickListener(this, gridAdapter));
  }

  /**
   * Makes 48 colors: six variants for each of the seven base colors, then six grays. The variants
   * scale HSV value to 0.2, 0.4 and 0.7, keep the color unchanged, then scale saturation to 0.55
   * and 0.3. For pure red, value 0.2 gives a very dark red and saturation 0.3 a pale pink. Each
   * step reconverts from RGB, so earlier changes to hsv don't carry over. HSVToColor yields opaque
   * colors even though the rainbow entries carry no alpha.
   */
  final static private int[] buildPalette()
  {
    final int[] rainbow = 
    {
      0xFF0000, // Red        Angle:   0
      0xFF6600, // Orange     Angle:  24
      0xFFFF00, // Yellow     Angle:  60
      0x00FF00, // Green      Angle: 120
      0x00FFFF, // Cyan       Angle: 180
      0x0000FF, // Blue       Angle: 240
      0xFF00FF  // Magenta    
    };

    final List<Integer> colors = new ArrayList<Integer>(1000);
    final List<Integer> black = new ArrayList<Integer>(5);
    float[] hsv = { 0, 0, 0 };
    for (int rgbColor : rainbow)
    {
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      hsv[2] *= .2f;
      colors.add(Color.HSVToColor(hsv));
      
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      hsv[2] *= .4f;
      colors.add(Color.HSVToColor(hsv));
      
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      hsv[2] = hsv[2] * .7f;
      colors.add(Color.HSVToColor(hsv));
      
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      colors.add(Color.HSVToColor(hsv));
      
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      hsv[1] = (float) (hsv[1] * .55);
      colors.add(Color.HSVToColor(hsv));
      
      Color.RGBToHSV(Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor), hsv);
      hsv[0] = (hsv[0] + 0) % 360;
      hsv[1] *= .3f;
      colors.add(Color.HSVToColor(hsv));
      
      colors.addAll(black);
      black.clear();
    }
    
    final int steps = 5;
    for (int i = 0; i <= steps; i++)
    {
      // The grays run i = 0..5, so r is 0, 0.2 … 1 and c is 0, 51, 102, 153, 204, 255, going from
      // black to white.
      final float r = (float) i / steps;
      final int c = (int) (r * 255f);
      colors.add(Color.rgb(c, c, c));
    }
    
    // Unboxed into a plain int array for ColorGridAdapter.
    final int[] intColors = new int[colors.size()];
    
    for (int j = 0; j < intColors.length; j++)
    {
      intColors[j] = colors.get(j);
    }

    return intColors;
  }
  
  public final int getSelectedColor()
  {
    return selectedColor;
  }

  /**
   * The selection and both swatches start at the given color. The previous-color button keeps it for
   * PreviousColorClickListener.
   */
  public final void setSelectedColor(int color)
  {
    selectedColor = color;
    final ImageButton selectedColorButton = 
      (ImageButton) findViewById(R.id.selected_color_view);
    PaintUtils.fillViewColor(selectedColorButton, color);
    final SaturationLightnessPicker slSelector = 
      (SaturationLightnessPicker) findViewById(R.id.sat_light_selector);
    slSelector.setColor(color);
    final HuePicker hueSelector = 
      (HuePicker) findViewById(R.id.hue_selector);
    hueSelector.setColor(color);

    final ImageButton previousColorButton = 
      (ImageButton) findViewById(R.id.previous_color_view);
    PaintUtils.fillViewColor(previousColorButton, color);
    // Each call replaces this listener, so the color it holds is the one from the latest
    // setSelectedColor call.
    previousColorButton.setOnClickListener(new PreviousColorClickListener(this, color));
  }
}
