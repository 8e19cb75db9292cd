/* Stand-in for Baidu's trace SDK (com.baidu.trace): a query for an entity's track (times in s). */
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrackRequest {
    long serviceId;
    String entityName;
    long startTime;
    long endTime;
    int pageIndex = 1;
    int pageSize = 100;
    boolean processed;
    ProcessOption processOption;

    public void setServiceId(long serviceId) { this.serviceId = serviceId; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }

    public void setProcessed(boolean processed) { this.processed = processed; }

    public void setProcessOption(ProcessOption processOption) { this.processOption = processOption; }

    public long getServiceId() { return serviceId; }

    public String getEntityName() { return entityName; }

    /** The page of the recorded points that lie between the start and end times. */
    public HistoryTrackResponse answer(List<TrackPoint> recorded) {
        // Points are only filtered by time and paged; processed and processOption are ignored
        // here, while the real service denoises or thins the track when asked.
        List<TrackPoint> found = new ArrayList<>();
        for (TrackPoint point : recorded) {
            if (point.getLocTime() >= startTime && point.getLocTime() <= endTime) {
                found.add(point);
            }
        }
        int from = Math.min(found.size(), (pageIndex - 1) * pageSize);
        return new HistoryTrackResponse(0, new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageSize))));
    }
}
