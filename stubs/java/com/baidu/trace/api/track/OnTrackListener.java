/* Stand-in for Baidu's trace SDK (com.baidu.trace): answers to track queries. */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
