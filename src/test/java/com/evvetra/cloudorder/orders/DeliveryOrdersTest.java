/*
 * Checks the delivery-order screens for a dealer and for one of its staff against seeded
 * distribute rows. The @Before method adds seven tasks and a sub-dealer, then logs in as user 1003
 * of dealer 2003 with type 1. staffCounts logs in again with type 3. Counts are read through
 * badge, which gives '-' for a hidden badge, so a test can wait for a count to appear or vanish.
 * The tests also check the page paths that tiles and detail screens pass to their web views.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.order.activity.JpushInformationActivity;
import com.evvetra.cloudorder.business.order.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.order.activity.SentActivity;
import com.evvetra.cloudorder.business.order.activity.StaffOrderMainActivity;
import com.evvetra.cloudorder.business.order.fragment.OrderMainFragment;
import com.evvetra.cloudorder.business.order.fragment.StaffOrderMainFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersTest extends OrdersTestBase {

    /** Delivery tasks the supplier gave dealer 2003 (and its staff member 1003) and its sub-dealer 2004. */
    @Before
    public void tasks() throws Exception {
        // Each row holds an id offset, the dealer, the assigned staff id (empty when the task is
        // unassigned), the category and the status. Adding 9000 turns the offsets into task ids
        // 9001 to 9007.
        Object[][] rows = {{1, 2003, 1003, "c_peisong", 20}, {2, 2003, "", "c_peisong", 50}, {3, 2003, 1003, "b_peisong", 60},
                {4, 2003, "", "c_shouhou", 20}, {5, 2003, 1003, "c_daodian", 80}, {6, 2003, "", "b_shouhou", 70}, {7, 2004, "", "b_shouhou", 50}};
        for (Object[] r : rows)
            server.store().table("distribute").add(new JSONObject().put("dId", 9000 + (int) r[0]).put("dDealerId", r[1])
                    .put("dDistributeUserId", r[2]).put("category", r[3]).put("dStatus", r[4]));
        // Sub-dealer 2004 names 2003 as its parent, so task 7 belongs to a child of the logged-in
        // dealer.
        server.store().table("dealer").add(new JSONObject().put("dId", 2004).put("dPid", "2003"));
        // User type 1 gives the dealer view.
        logInAs("1003", "2003", 1);
    }

    static String badge(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        // A hidden badge returns '-' instead of its old text, so a count hidden after dropping to
        // zero can be told apart from a shown number.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }

    /** The main screen's first tab is the dealer's delivery-order fragment, its badges count open tasks by kind (a refresh hides a count gone to 0); a tile opens SentActivity. */
    @Test
    public void dealerTabCountsAndTiles() throws Exception {
        MineMainActivity main = start(MineMainActivity.class);
        // Fragment 0 is the first tab. Its view is taken once and reused by every wait and read
        // below.
        View v = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof OrderMainFragment);
        // Counts arrive asynchronously, so the test waits for this badge before reading any of
        // them.
        waitFor(() -> !badge(v, R.id.tv_send_service).equals("-"));
        // The two c_peisong tasks of dealer 2003, at status 20 and 50, make this 2.
        assertEquals("2", badge(v, R.id.tv_send_service));
        assertEquals("1", badge(v, R.id.tv_psend_service));
        assertEquals("1", badge(v, R.id.tv_mend_service));
        assertEquals("-", badge(v, R.id.tv_shop_service));
        assertEquals("-", badge(v, R.id.tv_pmend_service));
        // Moving every c_peisong task to status 80 changes only the store. The badge is expected
        // to hide only after the refresh broadcast.
        for (JSONObject t : server.store().table("distribute")) if ("c_peisong".equals(t.optString("category"))) t.put("dStatus", 80);
        main.sendBroadcast(new Intent("com.evvetra.business.order.send.num.refresh"));
        waitFor(() -> badge(v, R.id.tv_send_service).equals("-"));
        v.findViewById(R.id.rl_psend_service).performClick();
        Intent next = next(main);
        assertEquals(SentActivity.class.getName(), next.getComponent().getClassName());
        // The tile's path carries user 1003 and dealer 2003 from the log-in as query parameters.
        assertTrue(next.getStringExtra("path").startsWith("http://203.0.113.10:8080/app/delivery/delivery.b.ps.jxs.jsp?userid=1003&dealerid=2003"));
        SentActivity sent = Robolectric.buildActivity(SentActivity.class, next).setup().get();
        String url = shadowOf((WebView) sent.findViewById(R.id.detail_view)).getLastLoadedUrl();
        // The web view's last loaded URL shows the page actually requested under the test server's
        // base.
        assertTrue(url, url.startsWith(server.baseUrl() + "/app/delivery/delivery.b.ps.jxs.jsp?userid=1003"));
    }

    /** A staff member gets the staff fragment and counts only the tasks given to him; the staff hub activity does the same. */
    @Test
    public void staffCounts() {
        // Type 3 makes the main screen build StaffOrderMainFragment instead of the dealer
        // fragment.
        logInAs("1003", "2003", 3);
        MineMainActivity main = start(MineMainActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof StaffOrderMainFragment);
        View v = main.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> !badge(v, R.id.tv_send_service).equals("-"));
        // Only tasks assigned to 1003 count here. Task 1 (c_peisong) gives 1 and task 3
        // (b_peisong) gives 1, while the unassigned task 2 is left out.
        assertEquals("1", badge(v, R.id.tv_send_service));
        assertEquals("1", badge(v, R.id.tv_psend_service));

        StaffOrderMainActivity hub = start(StaffOrderMainActivity.class);
        // The hub has its own badges, so the test waits on them through its decor view rather than
        // reusing the fragment's.
        waitFor(() -> !badge(hub.getWindow().getDecorView(), R.id.tv_psend_service).equals("-"));
        assertEquals("1", badge(hub.getWindow().getDecorView(), R.id.tv_send_service));
        hub.findViewById(R.id.rl_send_service).performClick();
        // The staff send tile leads to the c.ps.psy page, with the user id from the log-in.
        assertTrue(next(hub).getStringExtra("path").contains("app/delivery/delivery.c.ps.psy.jsp?userid=1003"));
    }

    /** The order and after-sale web details load the server's page for the task; the news page its info page. */
    @Test
    public void webDetails() {
        // Extras go in as name and value pairs. orderType 1 gives the order detail and 2 gives the
        // after-sale detail, as the titles show.
        OrderDetailActivity order = start(OrderDetailActivity.class, "dId", "9001", "orderType", "1");
        assertEquals("订单详情", text(order, R.id.title_txt));
        String url = shadowOf((WebView) order.findViewById(R.id.detail_view)).getLastLoadedUrl();
        // User id 1003 and type 1 come from the @Before log-in, and dId comes from the extra.
        assertTrue(url, url.startsWith(server.baseUrl() + "/app/order1.jsp?userid=1003&userType=1&dId=9001"));
        OrderDetailActivity after = start(OrderDetailActivity.class, "dId", "9004", "orderType", "2");
        assertEquals("售后单详情", text(after, R.id.title_txt));
        assertTrue(shadowOf((WebView) after.findViewById(R.id.detail_view)).getLastLoadedUrl().contains("/app/order2.jsp?"));
        JpushInformationActivity info = start(JpushInformationActivity.class, "infoId", "12");
        // The info id is passed on together with headHiddenStatus=1 and the logged-in user.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.detail_view)).getLastLoadedUrl()
                .startsWith(server.baseUrl() + "/app/infopub/ltb/appInfo_detail.jsp?infoId=12&headHiddenStatus=1&userId=1003"));
    }
}
