package cn.lannevo.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannevo.emergency.activity.MainActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.RetrofitHolder;
import cn.lannevo.emergency.network.result.UserInfo;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.iwf.photopicker.PhotoPickerActivity;

import stubdevice.KeyStoreStandIn;
import stubserver.BackendServer;

/**
 * Runs the app under Robolectric against the stub backend (stubs/server), started afresh from
 * its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000001";
    protected static final String PWD = "123456";
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(BackendServer.DEFAULT_PORT, Paths.get("stubs/server/seed.json"));
        server.start();
        Security.removeProvider(KeyStoreStandIn.NAME);
        Security.addProvider(new KeyStoreStandIn());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the driver in the way LoginActivity does, without the screen. */
    protected void storeUser(String phone) throws Exception {
        UserInfo info = RetrofitHolder.getGsonInstance().fromJson(
                post("/driverBaseController/OtmsDataResources/login", "driverMobile", phone, "password", PWD),
                UserInfo.class);
        UserModel.getInstance().saveUserInfo(info);
        UserModel.getInstance().savePhoneNum(phone);
        UserModel.getInstance().savePwd(PWD);
        App.getInstance().initBaiduTrace();
    }

    /** Calls the backend directly, as another phone or the dispatcher would. */
    protected String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** How many positions the trace service holds for this driver. */
    protected static int recordedPoints(String driverId) {
        HistoryTrackRequest request = new HistoryTrackRequest();
        request.setServiceId(App.getInstance().serviceId);
        request.setEntityName(driverId);
        request.setEndTime(System.currentTimeMillis() / 1000 + 60);
        request.setPageSize(5000);
        final int[] total = {0};
        App.getInstance().mClient.queryHistoryTrack(request, new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                total[0] = response.getTotal();
            }
        });
        return total[0];
    }

    /** Lets replies that are under way arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void setPosition(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen that the last click or call asked for. */
    protected <A extends Activity> A startNext(Class<A> expected) {
        return start(expected, nextIntent(expected));
    }

    /** The next screen the app asked for of this kind; screens of other kinds are passed over. */
    protected Intent nextIntent(Class<?> expected) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Waits until the app asks for a screen of this kind; screens of other kinds are passed over. */
    protected void waitForNext(final Class<?> expected) {
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && expected.getName().equals(intent.getComponent().getClassName());
        });
    }

    /** Scrolls the list to its end and pulls up. */
    protected static void pullUp(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = activity.findViewById(R.id.swipeToLoadLayout);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 250, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the row at this position of the list. */
    protected static void clickRow(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(row.findViewById(viewId).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the driver in and opens the main screen. */
    protected MainActivity startMain(String phone) throws Exception {
        storeUser(phone);
        return start(MainActivity.class, null);
    }

    /** Opens the screen that a tap on this entry of the main screen asks for. */
    protected FragmentHolderActivity openFromMain(MainActivity main, int entryId) {
        click(main, entryId);
        return startNext(FragmentHolderActivity.class);
    }

    /** Opens the detail of the pending dispatch order at this position of the list. */
    protected Activity openOrder(int position) throws Exception {
        MainActivity main = startMain(PHONE);
        final Activity list = openFromMain(main, R.id.rl_waiting);
        waitFor(() -> rows(list, R.id.swipe_target) == 2);
        clickRow(list, R.id.swipe_target, position, R.id.ll_container);
        final Activity detail = startNext(FragmentHolderActivity.class);
        waitFor(() -> rows(detail, R.id.recycle) > 0);
        return detail;
    }

    /** Puts a picture on the phone and chooses it in the photo picker that the screen opened. */
    protected void pickPhoto(Activity screen) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/add_photo.png"), new File(pictures, "photo.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Intent request = nextIntent(PhotoPickerActivity.class);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, request);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
        root.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a dispatch order on at the backend, as if the steps were done on another phone. */
    protected void advance(String dispatchId, String... steps) throws Exception {
        for (String step : steps) {
            post("/driverTransController/OtmsDataResources/" + step, "dispatchId", dispatchId, "longitude", "0",
                    "latitude", "0", "addr", "", "encloureIsCall", "0");
        }
    }

    /** Makes the screen's fragment view anew, as on coming back to it. */
    protected static void remakeView(Activity screen) {
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.fragment_container);
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of this view in the dialog shown last, or "" where it has none shown. */
    protected static String dialogText(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** Clicks a view of the dialog that is showing. */
    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
