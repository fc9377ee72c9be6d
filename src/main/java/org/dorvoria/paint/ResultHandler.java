package org.dorvoria.paint;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
	private AsyncTaskQueue owner;
	
	ResultHandler(AsyncTaskQueue queue) {
		owner = queue;
	}

    /**
     * Runs on the handler's thread. Only tasks still in running are delivered, once each.
     */
    @Override
    public final void handleMessage(Message message) {
		synchronized (owner.pending) {
			Object result = message.obj;
			if (owner.running.remove(result)) {
	    		owner.deliver(result);
			}
		}
    }
}
