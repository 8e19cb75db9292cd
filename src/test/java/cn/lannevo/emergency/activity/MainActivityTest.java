/*
 * Drives MainActivity for logged-in drivers. One driver has open orders, and the map must centre
 * on the phone, record positions, redraw the track and send Back to the home screen. A driver
 * without open orders must have tracing stopped. The third test counts location listeners across
 * pause, resume and destroy. Each test stores the user first, because the screen reads that stored
 * login.
 */
package cn.lannevo.emergency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The map, the tracing and the track of an unfinished dispatch order. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void mapCentresOnPhoneAndDrawsTheTrackOfAnOpenOrder() throws Exception {
        storeUser(PHONE);
        setPosition(30.2741, 120.1551);
        MainActivity main = start(MainActivity.class, null);
        final BaiduMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        waitFor(() -> map.getMapStatus() != null);
        // A tolerance of 1e-9 requires the map target to be the fix itself, with no shift.
        assertEquals(30.2741, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.1551, map.getMapStatus().target.longitude, 1e-9);

        // the driver has open orders: tracing runs and the track is redrawn every 60 s
        int before = recordedPoints("D001");
        // A fresh fix is fed on every poll until the trace service holds more points than before.
        waitFor(() -> {
            setPosition(30.2800, 120.1600);
            return recordedPoints("D001") > before;
        });
        // 10 s of looper time, a new fix, then 50 s more adds up to the 60 s redraw, so the
        // redrawn track must end at 30.29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        setPosition(30.2900, 120.1700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(map.getTrack().size() >= 2);
        assertEquals(30.2900, map.getTrack().get(map.getTrack().size() - 1).latitude, 1e-9);

        // Back asks for the home screen rather than just closing, and other started intents are
        // skipped until the ACTION_MAIN one.
        main.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_MAIN.equals(home.getAction())) {
            home = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void withoutOpenOrdersTracingStops() throws Exception {
        storeUser("13800000002");
        setPosition(31.2990, 120.5853);
        // Tracing is started by hand, so the test shows that the main screen stops it, not merely
        // that it never started.
        cn.lannevo.emergency.App.getInstance().startTrace();
        start(MainActivity.class, null);
        settle();
        int before = recordedPoints("D002");
        setPosition(31.3000, 120.5900);
        settle();
        // An unchanged count after a new fix means nothing was recorded.
        assertEquals(before, recordedPoints("D002"));
    }

    @Test
    public void oneLocationRequestWaitsForAFixUntilTheMapCloses() throws Exception {
        storeUser("13800000002");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // A pause and resume must not register a second listener, and destroy must remove the one
        // left.
        main.pause().resume();
        settle();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        main.pause().stop().destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
