/*
 * Stand-in for the track helpers (com.baidu.track.utils) that come with Baidu's trace SDK: draws a
 * track onto the BaiduMap of a MapView.
 */
package com.baidu.track.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapUtil {
    private static final MapUtil INSTANCE = new MapUtil();
    private BaiduMap baiduMap;

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public void init(MapView view) {
        baiduMap = view.getMap();
    }

    public void clear() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    /** Draws the points as one line, in time order whichever way they are sorted. */
    public void drawHistoryTrack(List<LatLng> points, SortType sortType) {
        List<LatLng> line = new ArrayList<>(points);
        if (sortType == SortType.desc) {
            Collections.reverse(line);
        }
        baiduMap.setTrack(line);
    }

    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
