/*
 * Builds the brush settings dialog. setBrush, which must run after construction, binds every
 * control to one shared ToolSettings and a BrushPreviewer. Each listener writes its value straight
 * into the settings and invalidates the preview, so changes apply live. Sliders map to values
 * along a squared curve through sliderToValue and its inverse valueToSlider, which gives finer
 * steps near each minimum.
 */
package org.dorvoria.paint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.SeekBar;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.BrushPreviewer;
import org.dorvoria.paint.ToolSettings;
import org.dorvoria.paint.layers.Workspace;

public final class BrushDialog extends Dialog {

  public BrushDialog(Context context)
  {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.tool_dialog);
    
    // Spacing is hidden only for a free build that is outside its trial.
    if (!LicenseCheck.isTrialActive() && LicenseCheck.isFree())
    {
      findViewById(R.id.brush_spacing_panel).setVisibility(View.GONE);
    }
  }

  /**
   * Squares the 0–100 slider fraction before scaling. For example, progress 50 on the 2–85 size
   * range gives 2 + 0.25 × 83 = 22.75.
   */
  public static float sliderToValue(int value, float min, float max)
  {
    final float norm = value / 100f;
    return min + (norm * norm * (max - min));
  }

  /**
   * Inverse of sliderToValue: 22.75 in the range 2–85 gives sqrt(0.25) × 100 = 50. A value below
   * min puts a negative number under the root, giving NaN, which Math.round turns into 0.
   */
  private static int valueToSlider(float value, float min, float max)
  {
    return Math.round(100f * FloatMath.sqrt((value - min) / (max - min)));
  }

  public final void setBrush(Workspace brushes, ToolSettings brushSettings)
  {
    final BrushPreviewer preview = (BrushPreviewer) findViewById(R.id.brush_preview);
    preview.setSource(brushes, brushSettings);

    final SeekBar brushSize = (SeekBar) findViewById(R.id.brush_size_bar);
    // The listener is attached before setProgress. A nonzero initial position therefore calls back
    // and rewrites the setting with its round-tripped value.
    brushSize.setOnSeekBarChangeListener(new BrushSizeListener(this, brushSettings, preview));
    brushSize.setProgress(valueToSlider(brushSettings.size, 2f, 85f));

    final SeekBar brushOpacity = (SeekBar) findViewById(R.id.brush_opacity_bar);
    brushOpacity.setOnSeekBarChangeListener(new BrushOpacityListener(this, brushSettings, preview));
    brushOpacity.setProgress(valueToSlider(brushSettings.opacity, 1f, 255f));

    final SeekBar brushSpacing = (SeekBar) findViewById(R.id.brush_spacing_bar);
    brushSpacing.setOnSeekBarChangeListener(new BrushSpacingListener(this, brushSettings, preview));
    brushSpacing.setProgress(valueToSlider(brushSettings.scale, 0.035f, 1.20f));
    Log.d(getClass().getName(), "brushSettings.spacing  = " + brushSettings.scale);

    final View okButton = findViewById(R.id.ok_button);
    okButton.setOnClickListener(new OkClickListener(this));

    final CheckBox checkBox = (CheckBox) findViewById(R.id.pressure_varies_size_checkbox); 
    checkBox.setChecked(brushSettings.enabled);
    checkBox.setOnClickListener(new PressureCheckListener(this, brushSettings, checkBox, preview));

    final SeekBar angleModeBar = (SeekBar) findViewById(R.id.brush_angle_mode_bar);
    angleModeBar.setOnSeekBarChangeListener(new BrushAngleListener(this, brushSettings, preview));
    // Angle mode is a plain index. setMax runs first so that count is clamped to 0–2.
    angleModeBar.setMax(2);
    angleModeBar.setProgress(brushSettings.count);

    final Gallery brushGallery = (Gallery) findViewById(R.id.brush_gallery);
    final BrushGalleryAdapter galleryAdapter = 
      new BrushGalleryAdapter(getContext(), brushes, brushSettings);
    brushGallery.setAdapter(galleryAdapter);
    brushGallery.setOnItemClickListener(
        new BrushGalleryClickListener(this, brushSettings, preview, galleryAdapter)); 
    brushGallery.setSelection(brushSettings.offset);
  }
}
