/*
 * Drives a waybill's receipt photo through upload, display and deletion. It opens the first
 * order's detail and takes a photo. It then checks that the server's copy can be fetched, that
 * tapping the thumbnail hands the same URL to the photo pager, and that deleting the photo empties
 * the list.
 */
package cn.lannevo.emergency.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.network.RetrofitHolder;
import cn.lannevo.emergency.network.result.TransDetailResult;

import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

/** A waybill's receipt photos. */
public class TransDetailTest extends AppTestBase {

    @Test
    public void receiptPhotoIsUploadedShownAndDeleted() throws Exception {
        Activity order = openOrder(0);
        clickRow(order, R.id.recycle, 0, R.id.ll_container);
        final Activity detail = startNext(FragmentHolderActivity.class);
        // Waiting for the waybill number means the detail has loaded, so the goods count after it
        // is a real count.
        waitFor(() -> "YD20261216001".equals(text(detail, R.id.tv_top_1)));
        final ViewGroup goods = detail.findViewById(R.id.ll_infos);
        assertEquals(2, goods.getChildCount());

        click(detail, R.id.rl_take_photo);
        pickPhoto(detail);
        waitForToast("上传成功");
        waitFor(() -> rows(detail, R.id.recycle) == 1);
        // the reload after the upload shows the goods once, not twice
        assertEquals(2, goods.getChildCount());

        // Reads the stored detail for transId T001 straight from the back end, apart from the
        // screen, to learn the URL the upload was saved under.
        TransDetailResult stored = RetrofitHolder.getGsonInstance().fromJson(
                post("/driverTransController/OtmsDataResources/transDetailSearch", "transId", "T001"),
                TransDetailResult.class);
        String url = stored.photoArrData.get(0).PHOTO_OSS_URL;
        // Fetching the URL shows the photo was stored and not merely listed: it must answer 200
        // with a non-empty body. The try block closes the response.
        try (Response photo = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, photo.code());
            assertTrue(photo.body().bytes().length > 0);
        }

        clickRow(detail, R.id.recycle, 0, R.id.iv);
        List<String> shown = nextIntent(PhotoPagerActivity.class).getStringArrayListExtra("photos");
        // The pager must get the very URL the server stores as the first photo.
        assertEquals(url, shown.get(0));

        clickRow(detail, R.id.recycle, 0, R.id.iv_delete);
        // Deleting asks for confirmation first, so the dialog's confirm button is what sends the
        // delete.
        clickInDialog(R.id.tv_dialog_sure);
        waitForToast("删除成功");
        waitFor(() -> rows(detail, R.id.recycle) == 0);
    }
}
