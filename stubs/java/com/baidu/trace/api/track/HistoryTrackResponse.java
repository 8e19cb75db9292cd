/* Stand-in for Baidu's trace SDK (com.baidu.trace): the answer to a HistoryTrackRequest. */
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int status;
    private final List<TrackPoint> trackPoints;

    HistoryTrackResponse(int status, List<TrackPoint> trackPoints) {
        this.status = status;
        this.trackPoints = trackPoints;
    }

    /** 0 when the query succeeded. */
    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return trackPoints.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
