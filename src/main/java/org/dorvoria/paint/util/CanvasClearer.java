package org.dorvoria.paint.util;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

final public class CanvasClearer {
  
  /**
   * Clear a canvas to totally transparent.
   * 
   * @param canvas	Canvas to clear.
   */
  public static void clearCanvas(Canvas canvas)
  {
    // CLEAR zeroes every pixel, alpha included, whatever color is passed.
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
  }

}
