/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here: a map that holds its
 * type, the status last animated to and the track drawn on it, and redraws its MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatusUpdate status;
    private final List<LatLng> track = new ArrayList<>();
    OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        this.status = update;
        view.invalidate();
    }

    public MapStatusUpdate getMapStatus() {
        return status;
    }

    /** Replaces the drawn track (a polyline) with these points. */
    public void setTrack(List<LatLng> points) {
        track.clear();
        track.addAll(points);
        view.invalidate();
    }

    public List<LatLng> getTrack() {
        return new ArrayList<>(track);
    }

    public void clear() {
        setTrack(new ArrayList<LatLng>());
    }
}
