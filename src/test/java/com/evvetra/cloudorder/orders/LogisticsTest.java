/*
 * Checks an order's shipment list and one shipment's tracking screen against the test server's
 * seeded orders. Rows are built through the list adapter and read as flattened text through texts,
 * whose entries are joined by |. Tapping a row's detail link yields the intent that is fed to
 * LogisticsInformationActivity. Order 5005 has two shipments, order 5004 has one not yet shipped,
 * and order 5001 has none, which brings up the empty-record view.
 */
package com.evvetra.cloudorder.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.LogisticsInformationActivity;
import com.evvetra.cloudorder.business.mall.activity.LogisticsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogisticsTest extends OrdersTestBase {

    /** An order's deliveries, then one delivery's number, company, times, records and the express page. */
    @Test
    public void deliveriesAndTracking() {
        LogisticsListActivity list = start(LogisticsListActivity.class, "orderId", "5005");
        ListView lv = (ListView) list.findViewById(R.id.lv_sent_list);
        // The list fills asynchronously, so the count is awaited before any row is built.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Index 1 is the second shipment. getView with a null convert view builds a fresh row.
        View row = lv.getAdapter().getView(1, null, lv);
        String shown = texts(row);
        assertTrue(shown, shown.contains("出库单：CK6002") && shown.contains("已发货") && shown.contains("驰远全合成机油 5W-30")
                && shown.contains("1L 单瓶") && shown.contains("x2"));
        row.findViewById(R.id.tv_logistics_detail).performClick();
        Intent next = next(list);
        // The row passes shipment id 6002 on as sentId.
        assertEquals("6002", next.getStringExtra("sentId"));

        LogisticsInformationActivity info = (LogisticsInformationActivity) org.robolectric.Robolectric
                .buildActivity(LogisticsInformationActivity.class, next).setup().get();
        // The tracking number showing is the sign that the shipment details have loaded.
        waitFor(() -> text(info, R.id.tv_sent_no).equals("YT1234567890"));
        assertEquals("(圆通速递)", text(info, R.id.tv_sent_company_name));
        assertEquals("2026-10-11 15:00:00", text(info, R.id.tv_sent_time));
        assertEquals("2026-10-13", text(info, R.id.tv_wish_time));
        WebView wv = (WebView) info.findViewById(R.id.wv_logistics);
        // The carrier code and the tracking number are the query of the express page loaded in the
        // web view, and that page's container is shown.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT1234567890"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_logistics_webview).getVisibility());
    }

    /** Group delivery: the tracking records are listed, newest first, and the stock-out with none shipped reads 待发货. */
    @Test
    public void groupDeliveryRecords() {
        LogisticsInformationActivity info = start(LogisticsInformationActivity.class, "sentId", "6004");
        // Shipment 6004 is a group delivery, so only its own records are checked and no carrier
        // page.
        waitFor(() -> text(info, R.id.tv_sent_no).equals("JT20261009001"));
        assertEquals("集团配送", text(info, R.id.tv_sent_company_name));
        // The records in ll_sent_line run newest first, each as text then time.
        assertTrue(texts(info.findViewById(R.id.ll_sent_line)).startsWith("集团配送车已发车|2026-10-09 14:00:00|仓库已出库|"));

        LogisticsListActivity list = start(LogisticsListActivity.class, "orderId", "5004");
        ListView lv = (ListView) list.findViewById(R.id.lv_sent_list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("待发货"));
        LogisticsListActivity none = start(LogisticsListActivity.class, "orderId", "5001");
        // Order 5001 has no shipments, so the no-record view becomes visible instead of rows.
        waitFor(() -> none.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE);
    }
}
