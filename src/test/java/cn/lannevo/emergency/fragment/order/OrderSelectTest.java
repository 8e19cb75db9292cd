/*
 * Opens the waybill search from the main screen and works its list. The first page holds 10 rows,
 * a pull up adds 7, and a search by number prefix replaces the list with 5 rows. It then opens a
 * row's detail and checks its fields and due time. It also checks that a short page ends loading,
 * that a failed load keeps the rows, and that an empty result or an unknown user is shown.
 */
package cn.lannevo.emergency.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.MainActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.core.SPUtils;
import cn.lannevo.emergency.core.SpConstant;
import cn.lannevo.emergency.util.common.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The waybill search. */
public class OrderSelectTest extends AppTestBase {
    /**
     * Base of the expected due time; 30 * 3600000 ms below adds 30 hours to it.
     */
    private static final long SEED_TIME = 1797300000000L;

    private Activity openSearch() throws Exception {
        storeUser(PHONE);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rl_order_select);
        final Activity search = startNext(FragmentHolderActivity.class);
        waitFor(() -> rows(search, R.id.swipe_target) == 10);
        return search;
    }

    @Test
    public void searchPagesAndOpensTheDetail() throws Exception {
        final Activity search = openSearch();
        assertEquals("运单查询", text(search, R.id.tv_title));

        pullUp(search);
        // 17 = 10 + 7: the second page is shorter than the first, which the test below relies on.
        waitFor(() -> rows(search, R.id.swipe_target) == 17);

        setText(search, R.id.et, "YD20261216");
        click(search, R.id.rl_search);
        // The search replaces the 17 paged rows instead of adding to them.
        waitFor(() -> rows(search, R.id.swipe_target) == 5);

        clickRow(search, R.id.swipe_target, 0, R.id.ll_container);
        // The detail opens inside the same screen, so its fields are read from the search
        // activity.
        waitFor(() -> "YD20261216001".equals(text(search, R.id.tv_top_1)));
        assertEquals("杭州市", text(search, R.id.tv_from));
        assertEquals("宁波市", text(search, R.id.tv_arrive));
        assertEquals("(待提货)", text(search, R.id.tv_state));
        assertEquals(2, ((ViewGroup) search.findViewById(R.id.ll_infos)).getChildCount());
        TextView due = search.findViewById(R.id.info7).findViewById(R.id.info_right);
        // Formatted with the app's own DateUtil, so the expected text matches whatever format and
        // zone the app uses.
        assertEquals(DateUtil.getString(SEED_TIME + 30 * 3600000L), due.getText().toString());
    }

    @Test
    public void loadMoreStopsAfterAShortPage() throws Exception {
        final Activity search = openSearch();
        pullUp(search);
        waitFor(() -> rows(search, R.id.swipe_target) == 17);
        // a further pull must not ask the server again
        server.stop();
        pullUp(search);
        settle();
        // No network toast shows that no request was made, and neither an empty state nor lost
        // rows follow.
        assertNotEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(search.findViewById(R.id.swipe_target).getContentDescription());
        assertEquals(17, rows(search, R.id.swipe_target));
    }

    @Test
    public void failedLoadMoreKeepsTheRowsShown() throws Exception {
        final Activity search = openSearch();
        // The server is stopped before the first pull up, so the second page fails while the first
        // 10 rows stay.
        server.stop();
        pullUp(search);
        waitForToast("网络连接失败，请检查网络");
        assertNull(search.findViewById(R.id.swipe_target).getContentDescription());
        assertEquals(10, rows(search, R.id.swipe_target));
    }

    @Test
    public void nothingFoundShowsTheEmptyStateAndARefusalToasts() throws Exception {
        final Activity search = openSearch();
        setText(search, R.id.et, "不存在的单号");
        click(search, R.id.rl_search);
        waitFor(() -> rows(search, R.id.swipe_target) == 0);
        // The empty state is shown through the list's content description.
        assertEquals("暂无数据", search.findViewById(R.id.swipe_target).getContentDescription());

        // A user id the backend does not know is stored, so the next search is refused with a
        // toast.
        SPUtils.putString(SpConstant.userId, "D999");
        click(search, R.id.rl_search);
        waitForToast("用户不存在，请重新登录");
    }
}
