package org.dorvoria.paint.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Provides a very simple profiling class for tracking the performance of 
 * subroutines using the {@link Log#d} method.
 * <p>
 * Example:
 * <pre> {@code
 * final Profiler profiler = new Profiler();
 * doTaskA();
 * profiler.logSubtask("task a");
 * doTaskB();
 * profiler.logSubtask("task b");
 * profiler.logTotal("a + b");
 * } </pre>
 * 
 * This code will log something similar to:
 * <pre>
 * D/Profile task a (subtask): 0.454s
 * D/Profile task b (subtask): 1.989s
 * D/Profile a + b (total): 2.443s
 * </pre>
 * 
 */
public final class Profiler
{
  private long startTime = 0;
  private long lastTime  = 0;

  /**
   * Create a new Profiler. The current uptime is set as the start time and as 
   * the subtask start time.
   */
  public Profiler()
  {
    startTime = SystemClock.uptimeMillis();
    lastTime  = startTime;
  }

  /**
   * Log the time taken by the last subtask. The elapsed time since 
   * either the last call to logSubtask() or the creation of this 
   * Profiler instance is output to the "Profile" log tag.
   * 
   * @param task 	Brief title to describe this subtask.
   */
  public final void logSubtask(final String task)
  {
    final long now = SystemClock.uptimeMillis();
    // Milliseconds become fractional seconds: 1454 ms logs as 1.454s.
    final String message = task + " (subtask): " + (now - lastTime) / 1000.0f + "s";
    Log.d("Profile", message);
    // Re-reading the clock after logging keeps the time spent in Log.d out of the next subtask.
    lastTime = SystemClock.uptimeMillis();
  }

  /**
   * Log the time taken between now and the creation time of this Profiler
   * (or the last call to logTotal()). 
   * 
   * @param message        Summary message to describe this task, or set of tasks.
   */
  public final void logTotal(final String message)
  {
    final long now = SystemClock.uptimeMillis();
    final String output = message + " (total): " + (now - startTime) / 1000.0f + "s";
    Log.d("Profile", output);
    // Resets only the total start. lastTime is untouched, so the next subtask still measures from
    // the last logSubtask.
    startTime = SystemClock.uptimeMillis();
  }
}
