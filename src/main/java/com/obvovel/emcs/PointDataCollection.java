package com.obvovel.emcs;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The hand-over between an archive reader thread, which adds rows and finally marks the collection
 * done, and a writer, which takes the rows in order. An empty collection answers remove() with
 * null.
 */
public abstract class PointDataCollection<T> {

    /**
     * A concurrent queue lets the reader thread add while the writer polls without a lock, and
     * rows come out in the order they were added.
     */
    final Queue<T> items = new ConcurrentLinkedQueue<>();
    final GenericPoint point;
    /**
     * Volatile, so the writer sees the reader's setDone without a lock. Set it only after the last
     * add, so a writer that sees done and then an empty queue has had every row.
     */
    private volatile boolean done = false;

    PointDataCollection(GenericPoint point) {
        this.point = point;
    }

    public String getAcronym() {
        return point.getAcronym();
    }

    public boolean add(T item) {
        return items.add(item);
    }

    /**
     * @return the oldest row, or null when the collection is empty
     */
    public T remove() {
        return items.poll();
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    /**
     * @return true once the reader has delivered its last row (or the writer has cancelled it)
     */
    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
