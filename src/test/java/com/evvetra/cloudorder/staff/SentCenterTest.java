/*
 * Opens the sent centre from the mine tab and checks the header counts, the totals row and one
 * staff row. It then follows that staff row to the member's delivery list, rebuilt from the
 * started intent. That list shows closed, finished, overdue and open rows. The open row's
 * remaining time is re-read after the main looper advances 61 seconds, and tapping it starts the
 * order detail. A second test opens the list for user 1101 directly and switches to the after-sale
 * tab.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.SentCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSentDetailActivity;
import com.evvetra.cloudorder.business.order.activity.OrderDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sent centre's counts per staff member, and one staff member's deliveries with a live countdown. */
public class SentCenterTest extends StaffTestBase {

    private static ListView list(android.app.Activity act) {
        // The pull-to-refresh widget wraps a ListView, and getRefreshableView returns that inner
        // list, whose adapter holds the rows.
        return ((PullToRefreshListView) act.findViewById(R.id.listview)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countsPerStaffThenDeliveriesWithCountdown() {
        SentCenterActivity act = fromMineTab(R.id.statis_layout);
        ListView lv = list(act);
        // Row 0 carries the totals and row 1 is the first staff member.
        waitFor(() -> lv.getAdapter().getCount() == 6);
        assertEquals("(5人)", ((TextView) act.findViewById(R.id.tv_staff_num)).getText().toString());
        assertEquals("(3人)", ((TextView) act.findViewById(R.id.tv_dealer_num)).getText().toString());
        ListAdapter a = lv.getAdapter();
        View top = a.getView(0, null, lv);
        assertEquals("5", text(top, R.id.tv_oval_order_num));
        assertEquals("2", text(top, R.id.tv_oval_refund_num));
        View zhao = a.getView(1, null, lv);
        assertEquals("赵磊", text(zhao, R.id.tv_user_name));
        assertEquals("订单量 4份", text(zhao, R.id.tv_order_num));
        assertEquals("售后单 1份", text(zhao, R.id.tv_refund_num));

        zhao.findViewById(R.id.sent_center_item).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(StaffSentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("userId"));
        // Both extras are strings, so getStringExtra finds them. The detail screen below is built
        // from this same intent.
        assertEquals("2", next.getStringExtra("userType"));

        StaffSentDetailActivity detail = Robolectric.buildActivity(StaffSentDetailActivity.class, next).setup().get();
        ListView rows = list(detail);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("(4)份", ((TextView) detail.findViewById(R.id.tv_staff_num)).getText().toString());
        assertEquals("(1)份", ((TextView) detail.findViewById(R.id.tv_dealer_num)).getText().toString());
        ListAdapter d = rows.getAdapter();
        View closed = d.getView(0, null, rows), done = d.getView(1, null, rows);
        View late = d.getView(2, null, rows), open = d.getView(3, null, rows);
        assertEquals("配送关闭", text(closed, R.id.tv_sent_status));
        assertEquals("关闭", text(closed, R.id.tv_sent_time_text2));
        assertEquals("配送成功", text(done, R.id.tv_sent_status));
        assertEquals("完成", text(done, R.id.tv_sent_time_text2));
        // A finished row shows how long it took in hours and minutes; 2小时30分钟 is 150 minutes.
        assertEquals("2小时30分钟", text(done, R.id.tv_sent_time));
        assertEquals("已超过", text(late, R.id.tv_sent_time_text1));
        assertEquals("订单号:DD2024030100001", text(open, R.id.tv_sent_num));
        assertEquals("还剩", text(open, R.id.tv_sent_time_text1));

        String left = text(open, R.id.tv_sent_time);
        // idleFor advances the paused main looper's clock by 61 seconds and runs the callbacks
        // that fall due, so at least one minute tick of the countdown has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // getView is called again because the row read earlier is a detached view built before the
        // tick.
        assertNotEquals(left, text(d.getView(3, null, rows), R.id.tv_sent_time));

        d.getView(3, null, rows).findViewById(R.id.sent_detail_item).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("3001", order.getStringExtra("dId"));
        assertEquals("1", order.getStringExtra("orderType"));
    }

    @Test
    public void aFinishedAfterSaleTaskShowsTheTimeItTook() {
        StaffSentDetailActivity detail = Robolectric.buildActivity(StaffSentDetailActivity.class,
                new Intent().putExtra("userId", "1101").putExtra("userType", "2")).setup().get();
        // layout_dealer switches to the second tab, whose single row here is an after-sale task.
        detail.findViewById(R.id.layout_dealer).performClick();
        ListView rows = list(detail);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View done = rows.getAdapter().getView(0, null, rows);
        // Everything up to the last colon is stripped, so only the task number is compared.
        assertEquals("SH2024030700007", text(done, R.id.tv_sent_num).replaceAll(".*:", ""));
        // Zero minutes are still written out, giving 6小时0分钟 for exactly six hours.
        assertEquals("6小时0分钟", text(done, R.id.tv_sent_time));
    }
}
