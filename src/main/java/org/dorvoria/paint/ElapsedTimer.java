/*
 * Reports how many seconds remain of a fixed 300-second span measured from construction or the
 * last reset; after 1500 ms getRemaining gives 298.5, and the result goes negative once the span
 * has passed.
 */
package org.dorvoria.paint;

final class ElapsedTimer {

	private int duration = 300;
	private long startTime;

	public ElapsedTimer() {
		startTime = System.currentTimeMillis();
	}

	public final void reset() {
		startTime = System.currentTimeMillis();
	}

	public final float getRemaining() {
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;
		float elapsedSeconds = elapsed / 1000f;
		return duration - elapsedSeconds;
	}

}
