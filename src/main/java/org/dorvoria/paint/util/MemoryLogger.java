package org.dorvoria.paint.util;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

/**
 * Provides a method to log detailed info about memory usage. 
 * 
 * Output is sent to the Log with the "Debug" tag, suitable for viewing
 * with logcat:
 * <pre>
 * adb logcat Debug:V *:S
 * </pre>
 */
public final class MemoryLogger
{
  private static DecimalFormat formatter = new DecimalFormat();
  static {
    // Always two decimal places, so 12.5 prints as 12.50.
    formatter.setMaximumFractionDigits(2);
    formatter.setMinimumFractionDigits(2);
  }
  
  public static void logMemoryUsage() {
    final float oneMegabyte = 1024 * 1024;

    float native_allocated = Debug.getNativeHeapAllocatedSize() / oneMegabyte;

    Debug.getNativeHeapSize();

    float dalvik_max        = Runtime.getRuntime().maxMemory()   / oneMegabyte;
    
    // Percentage of the maximum memory in use.
    final float totalUsed = Runtime.getRuntime().totalMemory() + 
      Debug.getNativeHeapAllocatedSize();
    // Java heap plus native allocations over the Java heap maximum: 30 MB + 10 MB of 64 MB gives
    // 62%. The result is truncated and can exceed 100.
    final int fraction = (int) ((
        totalUsed / Runtime.getRuntime().maxMemory()) * 100);
    
    Log.d("Debug", "Native: " + formatter.format(native_allocated) + "MB");
    float dalvik_allocated  = Runtime.getRuntime().totalMemory() / oneMegabyte;
    Log.d("Debug", "Dalvik: " + formatter.format(dalvik_allocated) + "MB of " + formatter.format(dalvik_max) + "MB used");
    Log.d("Debug", "Total used: " + formatter.format(totalUsed / oneMegabyte) + "MB (" + fraction + "%)");
    // Warns only strictly above 70%.
    if (fraction > 70)
      Log.d("Debug", "debug. LOW MEMORY WARNING!");
  }
}
