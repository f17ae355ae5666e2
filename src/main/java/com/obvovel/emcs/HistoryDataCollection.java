package com.obvovel.emcs;

/**
 * The history rows of one history object, filled by History.getHistoryData.
 */
public class HistoryDataCollection extends PointDataCollection<HistoryData> {

    public HistoryDataCollection(History history) {
        // A History is passed as the point, so getAcronym answers with the history object's
        // acronym.
        super(history);
    }
}
