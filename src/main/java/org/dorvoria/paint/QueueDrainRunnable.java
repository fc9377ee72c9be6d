/*
 * Worker loop of an AsyncTaskQueue. Under the pending list's lock it moves one task to running,
 * processes it outside the lock, then posts it to the handler as a message with what set to 0.
 */
package org.dorvoria.paint;

import android.os.Message;

final class QueueDrainRunnable implements Runnable {
	private AsyncTaskQueue owner;
	
	QueueDrainRunnable(AsyncTaskQueue owner) {
		this.owner = owner;
	}
	
	/**
	 * Drains oldest-first: enqueue adds at the front, and removeLast takes the earliest task.
	 */
	@Override
	public final void run() {
		for (;;) {
			Object task;
			synchronized (owner.pending) {
				// Stops when paused or empty, and clears owner.thread under the same lock.
				if (owner.paused || owner.pending.isEmpty()) {
					owner.thread = null;
					break;
				}
				task = owner.pending.removeLast();
				owner.running.add(task);
			}
			owner.process(task);
			
			Message message = new Message();
			message.what = 0;
			message.obj = task;
			owner.handler.sendMessage(message);
		}
		owner.startThread();
	}

}
