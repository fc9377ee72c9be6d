package org.dorvoria.paint;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * There are two queues, one is a list of pending tasks and the other is a list of
 * running tasks.
 */
abstract class AsyncTaskQueue {
    /**
     * The pending list is also the lock that guards both lists and the thread start.
     */
    volatile LinkedList pending = new LinkedList();
    volatile LinkedList running = new LinkedList();
    volatile boolean paused = false;

    Thread thread;
    Handler handler = new ResultHandler(this);

    /**
     * At most one drain thread is started at a time, and none while paused or with nothing pending.
     */
    final void startThread() {
        synchronized (pending) {
            if (thread == null && !paused && !pending.isEmpty()) {
                thread = new Thread(new QueueDrainRunnable(this));
                thread.start();
            }
        }
    }

    /**
     * Enqueue an operation. This method filters the queue to prevent unnecessary processing
     * of tasks.
     */
    public final void enqueue(Object object) {
        synchronized (pending) {
            // Pending and running entries that the new task replaces are dropped, so superseded
            // work is not kept.
            Iterator iterator = pending.iterator();
            while (iterator.hasNext()) {
                Object itemObject = iterator.next();
                if (replaces(object, itemObject)) {
                    iterator.remove();
                }
            }
            iterator = running.iterator();
            while (iterator.hasNext()) {
                Object itemObject = iterator.next();
                if (replaces(object, itemObject)) {
                    iterator.remove();
                }
            }

            if (shouldQueue(object)) {
                // The newest task goes to the front of pending.
                pending.addFirst(object);
            } else {
                // A task that is not queued is handed to deliver.
                deliver(object);
            }
        }
        startThread();
    }

    public final void pause() {
        // This only stops new threads from starting; a drain thread that is already running is not
        // stopped here.
        paused = true;
    }

    public final void resume() {
        paused = false;
        startThread();
    }

    public final void clear() {
        synchronized (pending) {
            // Tasks cleared here are not passed to deliver.
            pending.clear();
            running.clear();
        }
    }

    protected abstract boolean shouldQueue(Object object);

    protected abstract void process(Object object);

    protected abstract void deliver(Object object);

    protected abstract boolean replaces(Object thisTask, Object thatTask);

}
