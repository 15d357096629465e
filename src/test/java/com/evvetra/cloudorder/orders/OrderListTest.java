/*
 * Checks the mall order list against the test server: tab switches, cancel, buy again, opening a
 * row, and paging. allOrders opens the 全部 tab and waits for its six-row first page. sure clicks
 * the confirm button of the latest popup, and OrderDetailTest uses it as well. The second test
 * shows that after leaving 全部 and returning, scrolling to the end loads the same further rows
 * again.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderListActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrdersTestBase {

    static void sure() {
        // This must run right after the action that opens the confirm popup, because it clicks
        // whatever popup was shown last.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.confirm_sure).performClick();
    }

    /** My orders on 全部, its first page (6 rows) loaded. */
    static OrderListActivity allOrders() {
        // Extra type 1 opens the list on the 全部 tab.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", 1);
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, in).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_order_list);
        // The adapter can be unset at first, so it is null-checked before counting. Six rows is
        // the page size that OrderRulesTest.tab also uses.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
        return a;
    }

    @Test
    public void tabsPagingCancelBuyAgain() {
        OrderListActivity a = allOrders();
        ListView lv = (ListView) a.findViewById(R.id.lv_order_list);
        String row0 = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(row0, row0.contains("订单号DD202610205001") && row0.contains("待付款") && row0.contains("共3件商品"));
        a.findViewById(R.id.rl_no_sent).performClick();
        // The 待发货 tab holds three orders. Cancelling the first drops that to two and sets order
        // 5002 to status 1.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        View r = lv.getAdapter().getView(0, null, lv);
        r.findViewById(R.id.tv_cancel_order).performClick();
        sure();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(1, OrderRulesTest.status("5002"));
        r = lv.getAdapter().getView(0, null, lv);
        r.findViewById(R.id.tv_buy_again).performClick();
        // Buy again starts its activity asynchronously, so the test peeks until an intent is
        // queued before taking it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MineMainActivity.class.getName(), next.getComponent().getClassName());
        // fragmentIndex 3 picks the fourth tab of the main screen.
        assertEquals(3, next.getIntExtra("fragmentIndex", 0));
        r.performClick();
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAllTabPagesAgainAfterATabSwitch() {
        OrderListActivity a = allOrders();
        ListView lv = (ListView) a.findViewById(R.id.lv_order_list);
        RefreshLayout more = (RefreshLayout) a.findViewById(R.id.rl_order_fresh);
        // First visible row 3, with 3 visible rows out of 6, reaches the end (3 + 3 = 6), which
        // asks the layout for page 2.
        more.onScroll(lv, 3, 3, 6);
        waitFor(() -> lv.getAdapter().getCount() > 6);
        int all = lv.getAdapter().getCount();
        a.findViewById(R.id.rl_no_sent).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        a.findViewById(R.id.rl_all).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 6);
        more.onScroll(lv, 3, 3, 6);
        // The second scroll must bring back exactly the earlier total, so returning to 全部 restarts
        // paging from page 2.
        waitFor(() -> lv.getAdapter().getCount() == all);
    }
}
