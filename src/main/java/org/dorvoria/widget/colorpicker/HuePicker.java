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
 * A vertical strip of all hues, red at the top through yellow, green, cyan, blue and magenta back
 * to red at the bottom; a touch picks the hue under it.
 */
public final class HuePicker extends View {

  /** Told the hue, 0 to 360 degrees, whenever a touch picks one. */
  public interface Listener
  {
    void onHueChanged(float hue);
  }

  private static final int[] HUES =
    { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

  private final Paint paint = new Paint();
  private final Paint markerPaint = new Paint();
  private Listener listener;
  private float hue;

  public HuePicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    markerPaint.setStrokeWidth(3f);
  }

  public final void setListener(Listener listener)
  {
    this.listener = listener;
  }

  /**
   * Moves the marker to the hue of the given color; grays have hue 0. The listener is not told.
   */
  public final void setColor(int color)
  {
    final float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hue = hsv[0];
    invalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    final int w = getWidth();
    final int h = getHeight();
    paint.setShader(new LinearGradient(0, 0, 0, h, HUES, null, Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    final float at = hue / 360f * h;
    canvas.drawLine(0, at, w, at, markerPaint);
  }

  /**
   * The top edge gives hue 0 and the bottom edge 360 (red again); touches past either edge are
   * clamped to it.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    hue = 360f * Math.max(0f, Math.min(1f, event.getY() / getHeight()));
    invalidate();
    if (listener != null)
    {
      listener.onHueChanged(hue);
    }
    return true;
  }
}
