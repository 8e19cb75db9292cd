/*
 * Stand-in for Baidu's trace SDK and its track server (com.baidu.trace), which can't be had
 * here: while a trace runs it records the phone's positions from Android's LocationManager for
 * that trace's entity, and answers history queries from those records.
 */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    private static final long GATHER_INTERVAL_MS = 5000;
    /** What the track server holds: the points of each service and entity. */
    private static final Map<String, List<TrackPoint>> RECORDS = new HashMap<>();

    private final LocationManager manager;
    private final Map<String, LocationListener> running = new HashMap<>();

    public LBSTraceClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String key(long serviceId, String entityName) {
        return serviceId + "/" + entityName;
    }

    /**
     * Takes no OnTraceListener and starts recording at once, keeping points only in this process;
     * the real SDK reports through that listener, gathers only after startGather and uploads to
     * its server.
     */
    public void startTrace(Trace trace) {
        final String key = key(trace.serviceId, trace.entityName);
        if (running.containsKey(key)) {
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (RECORDS) {
                    List<TrackPoint> points = RECORDS.get(key);
                    if (points == null) {
                        RECORDS.put(key, points = new ArrayList<>());
                    }
                    points.add(new TrackPoint(new LatLng(location.getLatitude(), location.getLongitude()),
                            location.getTime() / 1000));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        running.put(key, listener);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                manager.requestLocationUpdates(provider, GATHER_INTERVAL_MS, 0, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider: nothing is gathered from it
            }
        }
    }

    public void stopTrace(Trace trace) {
        LocationListener listener = running.remove(key(trace.serviceId, trace.entityName));
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }

    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        List<TrackPoint> points = new ArrayList<>();
        synchronized (RECORDS) {
            List<TrackPoint> recorded = RECORDS.get(key(request.getServiceId(), request.getEntityName()));
            if (recorded != null) {
                points.addAll(recorded);
            }
        }
        // Answers at once on the calling thread; the real SDK queries its server and calls back
        // later.
        listener.onHistoryTrackCallback(request.answer(points));
    }
}
