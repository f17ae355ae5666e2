package com.obvovel.emcs;

import org.joda.time.DateTime;

/**
 * The trend rows of one point, filled by GenericPoint.getTrendData.
 */
public class TrendDataCollection extends PointDataCollection<TrendData> {

    /**
     * The start of the interval the writer is filling for this point.
     */
    public DateTime cursor;

    public TrendDataCollection(GenericPoint point) {
        super(point);
    }

    public GenericPoint getTrend() {
        return point;
    }

    /**
     * @return the oldest row without taking it, or null when the collection is empty
     */
    public TrendData peek() {
        // The row stays queued; the next remove() returns this same row unless another thread took
        // it first.
        return items.peek();
    }
}
