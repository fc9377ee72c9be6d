/*
 * Hands out native ByteBuffers from Native and records each one so that it can be released singly
 * or all together. Every method is synchronized on the allocator. Buffers still recorded when the
 * allocator is finalized are freed then.
 */
package org.dorvoria.paint;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;

/**
 * Manages native buffers.
 */
public final class BufferAllocator {
    private static Native nativeLib = new Native();

    /**
     * Keyed by reference identity because ByteBuffer equality depends on remaining contents, so
     * two different buffers with equal bytes would collide in an ordinary map.
     */
    private IdentityHashMap allocated = new IdentityHashMap();

    public final synchronized ByteBuffer allocate(int capacity) {
        final ByteBuffer buffer = nativeLib.allocateBuffer(capacity);
        allocated.put(buffer, buffer);
        return buffer;
    }

    public final synchronized void freeAll() {
        for (Object buffer : allocated.keySet()) {
            nativeLib.freeBuffer((Buffer) buffer);
        }
        allocated.clear();
    }

    public final synchronized void free(Buffer buffer) {
        // A buffer that was never allocated here, or was already freed, throws before the native
        // free is reached.
        if (allocated.remove(buffer) == null) {
            throw new IllegalArgumentException("Attempting to free bufer that does not exist.");
        }
        nativeLib.freeBuffer(buffer);

        Log.d(getClass().getName(), "allocatedBuffers.size(); = " + allocated.size());
    }

    @Override
    protected final void finalize() {
        Log.d(getClass().getName(), "Called");
        freeAll();
    }
}
