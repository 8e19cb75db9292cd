/* Stand-in for Baidu's trace SDK (com.baidu.trace): which service and entity a track is for. */
package com.baidu.trace;

public class Trace {
    final long serviceId;
    final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
