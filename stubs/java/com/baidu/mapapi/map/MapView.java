/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here: no map tiles, only a
 * plain surface that draws the track held by its BaiduMap around the status' target, and tells
 * the map's OnMapLoadedCallback once it is laid out.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && map.loadedCallback != null) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loadedCallback.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatusUpdate status = map.getMapStatus();
        List<LatLng> track = map.getTrack();
        if (status == null && track.isEmpty()) {
            return;
        }
        LatLng center = status != null ? status.target : track.get(track.size() - 1);
        // metres per pixel at this zoom, as web maps count it
        double scale = 156543.0 / Math.pow(2, status != null ? status.zoom : 15) / 111320.0;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.rgb(0x40, 0x78, 0xEC));
        paint.setStrokeWidth(6);
        float px = 0, py = 0;
        for (int i = 0; i < track.size(); i++) {
            float x = cx + (float) ((track.get(i).longitude - center.longitude) / scale);
            float y = cy - (float) ((track.get(i).latitude - center.latitude) / scale);
            if (i > 0) {
                canvas.drawLine(px, py, x, y, paint);
            }
            canvas.drawCircle(x, y, 6, paint);
            px = x;
            py = y;
        }
        paint.setColor(Color.rgb(0xE0, 0x40, 0x40));
        canvas.drawCircle(cx, cy, 12, paint);
    }
}
