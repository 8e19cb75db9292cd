/* Stand-in for Baidu's trace SDK (com.baidu.trace): how a queried track is to be cleaned up. */
package com.baidu.trace.model;

public class ProcessOption {
    boolean needDenoise;
    boolean needVacuate;

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }
}
