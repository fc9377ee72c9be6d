/*
 * Holds frame-rate display state: a label, two thresholds, a current value and a visibility flag.
 */
package org.dorvoria.paint.util;

public final class FpsCounter {

  private String label = "FPS N/A";

  private float lowThreshold  = 1 / 1000f;

  private float highThreshold = 1 / 10f;

  private float current = 0;      
  
  private boolean visible = true;
}
