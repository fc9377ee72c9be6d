/*
 * Worker loop that applies a ThreadedFilter again and again until no update is pending, then marks
 * it up to date, publishes the result and runs the callback.
 */
package org.dorvoria.paint;

import org.dorvoria.paint.util.Profiler;

final class EffectRunnable implements Runnable {
	private final Runnable onComplete;
	private ThreadedFilter effect;
	
	EffectRunnable(ThreadedFilter effect, Runnable callback) {
		this.effect = effect;
		this.onComplete = callback;
	}
	
	@Override
	public final void run() {
		for (;;) {
			try {
				effect.publishResult();
				Profiler profiler = new Profiler();

				effect.applyNow();

				profiler.logSubtask("Filter applied.");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Checked under the effect's lock; while pendingUpdate is set, the loop applies the
			// filter again. A caught exception does not end the loop.
			synchronized (effect) {
				if (!effect.pendingUpdate) {
					effect.upToDate = true;
					effect.publishResult();
					onComplete.run();
					break;
				}
			}
		}
	}
	
}
