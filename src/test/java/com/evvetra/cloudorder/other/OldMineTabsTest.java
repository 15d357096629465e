/*
 * Seeds the server store with three orders for user 1001 and logs in as the dealer. Each test
 * hosts one of the two mine fragments in a bare FragmentActivity through show. Show waits for the
 * unpaid count to become visible before asserting, so the counts and profile lines have arrived by
 * then. Each test then clicks one row and inspects the intent that row started.
 */
package com.evvetra.cloudorder.other;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.fragment.MineMainForXYFragment;
import com.evvetra.cloudorder.business.mine.fragment.MineMainFragment;
import com.evvetra.cloudorder.business.operate.activity.OperateActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The older mine tabs: the dealer's profile and order counts from the server, and the screens their rows open. */
public class OldMineTabsTest extends AppTestSupport {

    @Before
    public void dealerWithOrders() throws Exception {
        // Both tables are emptied first, so the counts shown come only from the three rows
        // inserted below. Leftover rows could change the expected 2 and 1.
        server.store().table("order").clear();
        server.store().table("refund").clear();
        // There are two rows with status 10 and one with 70. The assertions in show expect these
        // to appear as 2 in the unpaid count and 1 in the receive count, with the to-send badge
        // hidden.
        for (int status : new int[] {10, 10, 70}) {
            server.store().insert("order", "dOrderId", new JSONObject().put("dUserId", 1001).put("dOrderStatus", status));
        }
        // The log-in runs after seeding, so any fetch made at log-in already sees these orders.
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /** The fragment's view once shown in a host screen and its order counts have arrived. */
    private static View show(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View v = f.getView();
        waitFor(() -> v.findViewById(R.id.tv_no_pay_num).getVisibility() == View.VISIBLE);
        assertEquals("2", text(v, R.id.tv_no_pay_num));
        assertEquals("1", text(v, R.id.tv_me_receive));
        assertEquals(View.GONE, v.findViewById(R.id.tv_no_sent_num).getVisibility());
        assertEquals(DEALER_PHONE, text(v, R.id.mine_phone));
        assertEquals("一级经销商", text(v, R.id.main_level));
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsCountsAndRefreshesTheDealersReviewState() throws Exception {
        View v = show(new MineMainFragment());
        // The expected dealer count is the number of dealer rows whose dPid is 2001, read from the
        // store. It therefore follows the seeded data rather than a fixed number.
        String dealers = "" + server.store().findAll("dealer", "dPid", "2001").size();
        waitFor(() -> dealers.equals(text(v, R.id.dealer_num)));

        // a modification under review at the server shows its mark once the dealer row is opened
        server.store().find("dealer", "dId", 2001).put("dModifyAuditStatus", 1);
        v.findViewById(R.id.dealer_info).performClick();
        Intent next = nextStarted();
        assertEquals(RegisterDateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        // img_wait becomes visible only after the fragment picks up the changed dealer record, so
        // this wait shows the state is re-read once the row is tapped.
        waitFor(() -> v.findViewById(R.id.img_wait).getVisibility() == View.VISIBLE);
    }

    @Test
    public void xyMineTabOpensTheCarModelPage() {
        View v = show(new MineMainForXYFragment());
        v.findViewById(R.id.adapt_layout).performClick();
        Intent next = nextStarted();
        assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://203.0.113.1:8080/app/carModels/car.model.match.brand.jsp?userid=1001&userType=1&dlTopDealerStatus=1&businessType=1",
                next.getStringExtra("path"));
    }
}
