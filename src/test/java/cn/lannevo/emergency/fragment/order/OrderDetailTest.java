/*
 * Opens a dispatch order's detail and signs its waybills. The backend state is first advanced to
 * arrival, and phone fixes are fed to decide whether the phone is inside the delivery fence. A row
 * counts as signed when its checkbox shows the disabled image. The backend is then queried to see
 * that the remark was saved. Refusals are covered too: signing with nothing ticked, before
 * arrival, and the extra question asked outside the fence.
 */
package cn.lannevo.emergency.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.MainActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A dispatch order's waybills, ticked and signed. */
public class OrderDetailTest extends AppTestBase {

    /**
     * Scrolls to the row first so its holder exists; a row that is not laid out counts as
     * unsigned.
     */
    private static boolean signed(Activity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.recycle);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row != null && shadowOf(((ImageView) row.itemView.findViewById(R.id.checkbox)).getDrawable())
                .getCreatedFromResId() == R.drawable.check_disable;
    }

    @Test
    public void tickedWaybillsAreSignedWithTheRemark() throws Exception {
        // Moves O1 through present, depart and arrival at the backend, since signing needs
        // arrival.
        advance("O1", "bePresent", "beDepart", "beArrival");
        setPosition(30.2741, 120.1551);
        final Activity detail = openOrder(0);
        assertEquals("DD20261216001", text(detail, R.id.tv_order_id));
        assertEquals(3, rows(detail, R.id.recycle));
        // the view is made anew and locating with it: the new place is the one sent
        remakeView(detail);
        waitFor(() -> rows(detail, R.id.recycle) == 3);
        setPosition(29.8683, 121.5440); // at the delivery fence
        settle();

        // With nothing ticked, confirming only gives the refusal toast.
        click(detail, R.id.bt_done);
        clickInDialog(R.id.tv_dialog_sure);
        waitForToast("请至少选中一个运单进行签收");

        clickRow(detail, R.id.recycle, 0, R.id.checkbox);
        clickRow(detail, R.id.recycle, 1, R.id.checkbox);
        click(detail, R.id.bt_done);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).setText("外箱破损一件");
        clickInDialog(R.id.tv_dialog_sure);
        waitFor(() -> signed(detail, 0) && signed(detail, 1));
        // The third row was not ticked, so it stays unsigned.
        assertFalse(signed(detail, 2));
        String waybills = post("/driverTransController/OtmsDataResources/dispatchTransSearch", "dispatchId", "O1");
        assertTrue(waybills.contains("外箱破损一件"));
        // only signed rows stay ticked: nothing is left to sign
        ShadowToast.reset();
        click(detail, R.id.bt_done);
        clickInDialog(R.id.tv_dialog_sure);
        waitForToast("请至少选中一个运单进行签收");

        // Tapping a row's body opens the waybill detail in a new holder screen, named by its
        // FRAGMENT_CLASS extra.
        clickRow(detail, R.id.recycle, 2, R.id.ll_container);
        assertTrue(nextIntent(FragmentHolderActivity.class).getStringExtra("FRAGMENT_CLASS").endsWith("TransDetailFragment"));
    }

    @Test
    public void signingBeforeArrivalIsRefusedAndOutsideTheFenceAsksFirst() throws Exception {
        advance("O2", "bePresent", "beDepart", "beArrival");
        setPosition(30.2741, 120.1551); // far from the delivery fence of O2
        // Nothing moved the order at position 0 to arrival in this test, so the refusal comes
        // before any dialog.
        Activity notArrived = openOrder(0);
        click(notArrived, R.id.bt_done);
        waitForToast("未到货不能签收!");

        final Activity detail = openOrder(1);
        clickRow(detail, R.id.recycle, 0, R.id.checkbox);
        click(detail, R.id.bt_done);
        clickInDialog(R.id.tv_dialog_sure);
        // The first confirmation leads to the fence question, and nothing is signed until it is
        // confirmed as well.
        waitFor(() -> "您当前在预设围栏外,是否进行签收?".equals(dialogText(R.id.tv_dialog_msg)));
        assertFalse(signed(detail, 0));
        clickInDialog(R.id.tv_dialog_sure);
        waitFor(() -> signed(detail, 0));
    }
}
