package org.dorvoria.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square of one hue in HSL: saturation grows from 0 at the left edge to 1 at the right, and
 * lightness falls from 1 (white) at the top to 0 (black) at the bottom. A touch picks the color
 * under it.
 */
public final class SaturationLightnessPicker extends View {

  /** Told the picked color, opaque, whenever a touch or a new hue changes it. */
  public interface Listener
  {
    void onColorChanged(int color);
  }

  /**
   * Over the top half white fades out (lightness 1 to 0.5), over the bottom half black fades in
   * (0.5 to 0). Laid over the saturation gradient at lightness 0.5 this gives the HSL colors
   * exactly.
   */
  private static final int[] LIGHTNESS = { 0xFFFFFFFF, 0x00FFFFFF, 0x00000000, 0xFF000000 };
  private static final float[] LIGHTNESS_STOPS = { 0f, .5f, .5f, 1f };

  private final Paint paint = new Paint();
  private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Listener listener;
  private float hue;
  private float saturation;
  private float lightness;

  public SaturationLightnessPicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    markerPaint.setStyle(Paint.Style.STROKE);
    markerPaint.setStrokeWidth(2f);
  }

  public final void setListener(Listener listener)
  {
    this.listener = listener;
  }

  /**
   * Shows the given color's hue and moves the marker to its saturation and lightness. The
   * listener is not told.
   */
  public final void setColor(int color)
  {
    final float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    final float r = Color.red(color) / 255f;
    final float g = Color.green(color) / 255f;
    final float b = Color.blue(color) / 255f;
    final float max = Math.max(r, Math.max(g, b));
    final float min = Math.min(r, Math.min(g, b));
    hue = hsv[0];
    lightness = (max + min) / 2f;
    saturation = max == min ? 0f : (max - min) / (1f - Math.abs(2f * lightness - 1f));
    invalidate();
  }

  /**
   * Keeps saturation and lightness, and tells the listener the color they now give.
   */
  public final void setHue(float hue)
  {
    this.hue = hue;
    invalidate();
    colorChanged();
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    final int w = getWidth();
    final int h = getHeight();
    paint.setShader(new LinearGradient(0, 0, w, 0, 0xFF808080, toColor(1f, .5f),
        Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    paint.setShader(new LinearGradient(0, 0, 0, h, LIGHTNESS, LIGHTNESS_STOPS,
        Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    // A dark ring on light colors and a light one on dark colors.
    markerPaint.setColor(lightness > .5f ? Color.BLACK : Color.WHITE);
    canvas.drawCircle(saturation * w, (1f - lightness) * h, 6f, markerPaint);
  }

  /**
   * The left edge gives saturation 0 and the right edge 1; the top edge gives lightness 1 and the
   * bottom edge 0. Touches outside the square are clamped to its nearest edge.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    saturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
    lightness = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
    invalidate();
    colorChanged();
    return true;
  }

  private void colorChanged()
  {
    if (listener != null)
    {
      listener.onColorChanged(toColor(saturation, lightness));
    }
  }

  /**
   * HSL to RGB: each channel is l - c / 2 + c * f, where c is the chroma and f the channel's share
   * (0 to 1) of the fully saturated color of this hue.
   */
  private int toColor(float s, float l)
  {
    final int pure = Color.HSVToColor(new float[] { hue, 1f, 1f });
    final float c = (1f - Math.abs(2f * l - 1f)) * s;
    return Color.rgb(channel(Color.red(pure), c, l), channel(Color.green(pure), c, l),
        channel(Color.blue(pure), c, l));
  }

  private static int channel(int pure, float c, float l)
  {
    return Math.round(255f * (l - c / 2f + c * pure / 255f));
  }
}
