package cn.lannevo.emergency.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.MainActivity;

import org.junit.Test;

/** The pending dispatch orders, stepped through pickup, depart and arrive. */
public class WaitingOrderTest extends AppTestBase {

    /** Which of pickup, depart and arrive are enabled on a row, e.g. "100". */
    private static String enabledSteps(Activity activity, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(R.id.swipe_target))
                .findViewHolderForAdapterPosition(position);
        String steps = "";
        for (int id : new int[]{R.id.tv_tihuo, R.id.tv_fache, R.id.tv_daohuo}) {
            steps += row == null ? "" : row.itemView.findViewById(id).isEnabled() ? "1" : "0";
        }
        return steps;
    }

    @Test
    public void pickupDepartAndArriveGoInOrder() throws Exception {
        setPosition(30.2741, 120.1551); // at the pickup fence
        MainActivity main = startMain(PHONE);
        final Activity list = openFromMain(main, R.id.rl_waiting);
        waitFor(() -> rows(list, R.id.swipe_target) == 2);
        assertEquals("待处理调度单", text(list, R.id.tv_title));
        assertEquals("100", enabledSteps(list, 0));

        clickRow(list, R.id.swipe_target, 0, R.id.tv_tihuo);
        clickInDialog(R.id.tv_dialog_sure);
        waitFor(() -> "010".equals(enabledSteps(list, 0)));

        // the main screen, covered, hears the departure and starts tracing again
        App.getInstance().stopTrace();
        final int before = recordedPoints("D001");
        clickRow(list, R.id.swipe_target, 0, R.id.tv_fache);
        waitFor(() -> "确定发车".equals(dialogText(R.id.tv_dialog_title)));
        assertEquals("", dialogText(R.id.tv_dialog_msg));
        clickInDialog(R.id.tv_dialog_sure);
        waitFor(() -> "001".equals(enabledSteps(list, 0)));
        waitFor(() -> {
            setPosition(30.2742, 120.1552);
            return recordedPoints("D001") > before;
        });

        // the delivery fence is far away: the dialog says so before the arrival is sent
        clickRow(list, R.id.swipe_target, 0, R.id.tv_daohuo);
        waitFor(() -> "您当前在预设围栏外,是否进行到货?".equals(dialogText(R.id.tv_dialog_msg)));
        clickInDialog(R.id.tv_dialog_sure);
        waitFor(() -> "000".equals(enabledSteps(list, 0)));
    }

    @Test
    public void withoutPositionOrAfterAnotherPhoneTheStepIsRefused() throws Exception {
        MainActivity main = startMain(PHONE);
        final Activity list = openFromMain(main, R.id.rl_waiting);
        waitFor(() -> rows(list, R.id.swipe_target) == 2);
        clickRow(list, R.id.swipe_target, 0, R.id.tv_tihuo);
        waitForToast("请开启定位权限!");

        // the list's view is made anew, as on coming back to it: locating starts again
        remakeView(list);
        waitFor(() -> rows(list, R.id.swipe_target) == 2);
        setPosition(30.2741, 120.1551);
        settle();
        advance("O1", "bePresent");
        clickRow(list, R.id.swipe_target, 0, R.id.tv_tihuo);
        clickInDialog(R.id.tv_dialog_sure);
        waitForToast("该调度单已提货");
        assertEquals("100", enabledSteps(list, 0));

        clickRow(list, R.id.swipe_target, 1, R.id.ll_container);
        assertTrue(nextIntent(cn.lannevo.emergency.core.FragmentHolderActivity.class).getStringExtra("FRAGMENT_CLASS")
                .endsWith("OrderDetailFragment"));
    }
}
