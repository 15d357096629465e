package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.mine.activity.MessageDetailActivity;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.request.MessageRequest;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3 (sync, open): notices and messages synced into the local table; one opened; a read mark syncs back. */
public class MessageSyncTest extends StaffTestBase {

    @Test
    public void syncsNoticesAndMessagesThenOpensOne() throws Exception {
        
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger synced = new AtomicInteger();
        MessageRequest.initMessage(act, synced::incrementAndGet);
        MessageRequest.initAdvice(act, synced::incrementAndGet);
        waitFor(() -> synced.get() == 2);
        assertEquals(12, MessageDao.selectNoReadCount("1", BaseDBHelper.getDatabase()));
        assertEquals(3, MessageDao.selectNoReadCount("2", BaseDBHelper.getDatabase()));
        assertEquals(10, MessageDao.queryByUserIdAndLastUpdatetime("1001", "2", "1", 0, 10, BaseDBHelper.getDatabase()).size());
        assertEquals(2, MessageDao.queryByUserIdAndLastUpdatetime("1001", "2", "1", 10, 10, BaseDBHelper.getDatabase()).size());

        Intent open = new Intent(act, MessageDetailActivity.class).putExtra("messageId", "4012").putExtra("messageType", "1");
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("系统公告", ((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("系统公告12", ((TextView) detail.findViewById(R.id.message_title)).getText().toString());
        assertEquals("发布单位:云订货运营中心", ((TextView) detail.findViewById(R.id.tv_person)).getText().toString());

        // Marked read (as the message centre does for the rows it shows), the next sync brings the flag back.
        AtomicInteger done = new AtomicInteger();
        MessageRequest.updateMessageReadStatus(act, Arrays.asList("4012"), "1", "2", (w, o) -> done.incrementAndGet());
        waitFor(() -> done.get() == 1);
        JSONObject flags = server.store().find("noticeUser", "nId", "4012");
        assertEquals("1", flags.getString("noReadStatus"));
        MessageRequest.initMessage(act, synced::incrementAndGet);
        waitFor(() -> synced.get() == 3);
        assertEquals(11, MessageDao.selectNoReadCount("1", BaseDBHelper.getDatabase()));
    }
}
