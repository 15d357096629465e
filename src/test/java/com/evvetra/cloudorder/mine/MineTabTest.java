/*
 * Checks the mine tab against rows seeded in the server's store: the dealer header, the sub-dealer
 * and staff counts, the order badges per status, the refund count, the new-message mark and the
 * entries that open other screens. order and the refund insert set up the counts before main(4)
 * loads them. mineTab waits until the fragment's view exists and returns it, and every lookup goes
 * through it.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.integral.activity.IntegralActivity;
import com.evvetra.cloudorder.business.mine.activity.BasicInformation;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;
import com.evvetra.cloudorder.business.mine.activity.WeiXinDetailActivity;
import com.evvetra.cloudorder.business.mine.fragment.MineMainFragmentNew;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends MineTestSupport {

    /**
     * The one-element array lets the lambda keep the fragment it found; the wait ends only when
     * that fragment is the mine fragment and its view exists.
     */
    static View mineTab(MineMainActivity main) {
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)) instanceof MineMainFragmentNew
                && f[0].getView() != null);
        return f[0].getView();
    }

    /**
     * Adds one order for user 1001, keyed by dOrderId, with the given status.
     */
    private static void order(int status) throws Exception {
        server.store().insert("order", "dOrderId", new JSONObject().put("dUserId", 1001).put("dOrderStatus", status));
    }

    @Test
    public void showsTheDealerAndTheCountsFromTheServer() throws Exception {
        List<JSONObject> orders = server.store().table("order");
        // Both tables are emptied first, so every badge counts only the rows seeded here.
        orders.clear();
        server.store().table("refund").clear();
        // The two status-10 orders give 2 on tv_no_pay_num, and tv_no_sent_num has no matching row
        // so it is hidden. The status 70 and 80 orders leave tv_me_receive and tv_me_over_num at 1
        // each.
        order(10); order(10); order(70); order(80);
        // The single refund with status 10 gives 1 on tv_me_return_num.
        server.store().insert("refund", "reId", new JSONObject().put("reUserId", 1001).put("reRefundStatus", 10));

        MineMainActivity main = main(4);
        View tab = mineTab(main);
        // Expected counts are computed from the store, not fixed: dealers whose dPid is 2001, and
        // users under 2001 whose userType is 3.
        String dealers = "" + server.store().findAll("dealer", "dPid", "2001").size();
        long staff = server.store().findAll("user", "userPid", "2001").stream().filter(u -> u.optInt("userType") == 3).count();
        // The fields come from separate replies, so the wait covers the dealer count, the contact
        // name and the unpaid badge together.
        waitFor(() -> dealers.equals(text(tab, R.id.dealer_num)) && "张伟".equals(text(tab, R.id.tv_weixin))
                && tab.findViewById(R.id.tv_no_pay_num).getVisibility() == View.VISIBLE);
        assertEquals("一级经销商", text(tab, R.id.main_level));
        assertEquals(PHONE, text(tab, R.id.mine_phone));
        assertEquals("" + staff, text(tab, R.id.staff_num));
        assertEquals("2", text(tab, R.id.tv_no_pay_num));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_no_sent_num).getVisibility());
        assertEquals("1", text(tab, R.id.tv_me_receive));
        assertEquals("1", text(tab, R.id.tv_me_over_num));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_me_over_num).getVisibility());
        assertEquals("1", text(tab, R.id.tv_me_return_num));

        // a new unread notice lights the message mark
        BaseDBHelper.getDatabase().execSQL("insert into message (id, userid, isread, deletestatus, messagetype) values ('9','1001','2','2','2')");
        // The inserted row alone does not change the view; this broadcast makes the tab recount
        // its unread messages.
        main.sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));
        waitFor(() -> tab.findViewById(R.id.iv_new_news).getVisibility() == View.VISIBLE);

        // entries open their screens
        Object[][] entries = {{R.id.set_up, SetUpActivity.class}, {R.id.weixin_layout, WeiXinDetailActivity.class},
                {R.id.base_info, BasicInformation.class}, {R.id.integral_layout, IntegralActivity.class}};
        // next takes each started intent off the shadow's queue, so each click is matched only
        // against the screen it opened.
        for (Object[] e : entries) {
            tab.findViewById((Integer) e[0]).performClick();
            Intent next = next(main);
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // The integral entry is checked further: its path extra carries userid 1001 and
            // dealerid 2001, and the page loads that same path on the server's base URL.
            if (e[1] == IntegralActivity.class) {
                String path = next.getStringExtra("path");
                assertTrue(path.startsWith("http://203.0.113.10:8080/app/integral.jsp?userid=1001&dealerid=2001"));
                IntegralActivity page = start(next, IntegralActivity.class);
                // Cuts the path's original host off and puts server.baseUrl in front, which is the
                // URL the WebView is expected to load.
                assertEquals(server.baseUrl() + path.substring("http://203.0.113.10:8080".length()),
                        shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_integral)).getLastLoadedUrl());
            }
        }
    }
}
