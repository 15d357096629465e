/*
 * Drives the message centre from the mine tab. It covers three advice rows loaded at log-in, what
 * a tap does for each delivery row, and delete by long-press and confirm. It then pulls and pages
 * the notice tab to twelve rows, opens one and deletes one. Server read and delete flags are
 * checked through flag, and the local unread count through MessageDao.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.activity.MessageCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.MessageDetailActivity;
import com.evvetra.cloudorder.business.order.activity.JpushActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The message centre — its two tabs synced from the server into the local table at log-in and on a pull, shown rows
 * marked read, paging, delete, open one; a delivery message opens its delivery page.
 */
public class MessageCenterTest extends StaffTestBase {

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Returns an empty string when no row matches, so a waitFor comparing against "1" keeps
     * waiting rather than throwing on null.
     */
    static String flag(String table, String idField, String id, String field) {
        JSONObject r = server.store().find(table, idField, id);
        return r == null ? "" : r.optString(field);
    }

    @Test
    public void syncsBothTabsPagesMarksReadDeletesAndOpens() {
        MessageCenterActivity mc = fromMineTab(R.id.iv_news);
        ListView lv = mc.findViewById(R.id.lv_list);
        assertEquals(3, lv.getAdapter().getCount()); // the main screen fetched them at log-in
        assertEquals("系统通知", ((TextView) row(lv, 0).findViewById(R.id.tv_type_name)).getText().toString());
        assertEquals("售后服务", ((TextView) row(lv, 1).findViewById(R.id.tv_type_name)).getText().toString());
        assertEquals("订单消息", ((TextView) row(lv, 2).findViewById(R.id.tv_type_name)).getText().toString());
        // The read flag of message 4101 turns to 1 after the rows are shown. It is written
        // asynchronously, hence the wait.
        waitFor(() -> "1".equals(flag("userMessage", "umId", "4101", "umReadStatus")));

        row(lv, 2).findViewById(R.id.rl_buttom).performClick();
        Intent page = nextStarted();
        assertEquals(JpushActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("3001", page.getStringExtra("dId"));
        assertEquals("1", page.getStringExtra("deliveryType"));
        // Row 1's delivery is not in this user's delivery list, so tapping it shows a toast
        // instead of starting a page.
        row(lv, 1).findViewById(R.id.rl_buttom).performClick();
        waitFor(() -> "该配送单已不在您的配送列表！".equals(ShadowToast.getTextOfLatestToast()));

        row(lv, 0).findViewById(R.id.rl_buttom).performLongClick();
        popupClick(R.id.confirm_sure);
        // The row leaves the adapter at once after confirming, while the server's delete flag
        // arrives later.
        assertEquals(2, lv.getAdapter().getCount());
        waitFor(() -> "1".equals(flag("userMessage", "umId", "4103", "umReadDeleteStatus")));

        mc.findViewById(R.id.message).performClick();
        mc.onRefresh();
        // After the tab switch, a refresh loads a first page of ten notices starting with 系统公告12.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        assertEquals("系统公告12", ((TextView) row(lv, 0).findViewById(R.id.message_title)).getText().toString());
        ((RefreshLayout) mc.findViewById(R.id.id_swipe_ly)).onScroll(lv, 5, 5, 10);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        waitFor(() -> "1".equals(flag("noticeUser", "nId", "4001", "noReadStatus")));
        // Once the notices are marked read, the local unread count for type 1 drops to 0.
        waitFor(() -> MessageDao.selectNoReadCount("1", BaseDBHelper.getDatabase()) == 0);

        row(lv, 0).findViewById(R.id.ll_more).performClick();
        MessageDetailActivity detail = launch(nextStarted());
        assertEquals("系统公告12", ((TextView) detail.findViewById(R.id.message_title)).getText().toString());
        row(lv, 0).findViewById(R.id.ll_more).performLongClick();
        popupClick(R.id.confirm_sure);
        assertEquals(11, lv.getAdapter().getCount());
        waitFor(() -> "1".equals(flag("noticeUser", "nId", "4012", "noReadDeleteStatus")));
    }

    @Test
    public void openedWithoutTypePullsTheAdviceTab() {
        // Opened with no extras, the screen shows the advice tab: a refresh loads the same three
        // advice rows seen at log-in.
        MessageCenterActivity mc = open(MessageCenterActivity.class);
        ListView lv = mc.findViewById(R.id.lv_list);
        mc.onRefresh();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("系统通知", ((TextView) row(lv, 0).findViewById(R.id.tv_type_name)).getText().toString());
    }
}
