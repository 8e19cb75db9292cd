/* Stand-in for the track helpers (com.baidu.track.utils) that come with Baidu's trace SDK. */
package com.baidu.track.utils;

public class CommonUtil {
    /** True for the point 0,0 that the SDK reports when it has no fix. */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
    }
}
