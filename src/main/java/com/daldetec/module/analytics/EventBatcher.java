/*
 * Buffers items in arrival order and passes them to a BatchHandler in batches. add() drains the
 * whole buffer once its size reaches capacity, and flush() drains whatever is present. A drain
 * gives the oldest items to handle() and then removes them, under a lock on EventBatcher.class,
 * which every instance shares.
 */
package com.daldetec.module.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBatcher<T> {

    private int capacity;
    private CopyOnWriteArrayList<T> buffer;
    private BatchHandler handler;

    public EventBatcher(int capacity, BatchHandler<?, T> handler) {
        this.capacity = capacity;
        this.buffer = new CopyOnWriteArrayList<>();
        this.handler = handler;
    }

    public void add(T item) {
        buffer.add(item);
        // With capacity 3, the third add passes all three items to handle(); a capacity of 0 or 1
        // drains on every add.
        if (buffer.size() >= capacity) {
            drain(buffer.size());
        }
    }

    public int flush() {
        int count = this.size();
        drain(count);
        return count;
    }

    private void drain(int maxCount) {
        if (maxCount == 0) {
            return;
        }
        synchronized (EventBatcher.class) {
            // Size is re-read inside the lock because another drain may already have removed items
            // since the caller counted them.
            maxCount = Math.min(maxCount, buffer.size());
            if (maxCount == 0) {
                return;
            }

            List<T> subList = buffer.subList(0, maxCount);
            handler.handle(subList);
            // Items are removed only after handle() returns, so if handle() throws they stay
            // buffered for the next drain.
            for (int i = 0; i < maxCount; i++) {
                buffer.remove(0);
            }
        }
    }

    public int size() {
        return buffer.size();
    }

}
