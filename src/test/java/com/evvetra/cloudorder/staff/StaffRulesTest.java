/*
 * Checks two rules on the staff screens. The side-bar test presses letters on SideBar with
 * synthetic touches at the middle of each letter's band, and reads where the list moved through
 * shownAt. The countdown test adds two deliveries for user 1004 with deadlines set relative to
 * now. It opens that user's delivery list and checks which rows count down and which read as
 * overdue, before and after the looper moves two minutes.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.StaffListActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSentDetailActivity;
import com.evvetra.cloudorder.business.mine.util.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules the staff screens rest on: the side bar's letter jump over the A–Z list; the delivery countdown's flag. */
public class StaffRulesTest extends StaffTestBase {

    static void touch(SideBar bar, String letter, int action) {
        int i = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Each letter gets an equal band of the bar's height, and i + 0.5 puts the touch in the
        // middle of band i. For example, with 20 letters on a 400 px bar, index 2 gives 2.5 * 400
        // / 20 = 50. A letter missing from LETTERS gives i = -1 and a y above the bar.
        float y = (i + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    /** The row the list was moved to (selected, or first shown). */
    static int shownAt(ListView lv) {
        // getSelectedItemPosition is negative when nothing is selected, and the first visible row
        // is used in that case.
        return lv.getSelectedItemPosition() < 0 ? lv.getFirstVisiblePosition() : lv.getSelectedItemPosition();
    }

    @Test
    public void sideBarLetterJumpsToItsFirstEntry() {
        StaffListActivity list = open(StaffListActivity.class, "type", 1);
        ListView lv = list.findViewById(R.id.list_view_user_list);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        // Only the first entry of a letter shows the letter head.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_letter).getVisibility());
        SideBar bar = list.findViewById(R.id.sild_bar);
        TextView bubble = list.findViewById(R.id.txt_dialog);
        touch(bar, "W", MotionEvent.ACTION_DOWN);
        assertEquals("W", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 is where the list moves for W, matching the first entry filed under that letter.
        assertEquals(3, shownAt(lv));
        // A letter without entries leaves the list where it is; lifting the finger hides the bubble.
        touch(bar, "B", MotionEvent.ACTION_MOVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shownAt(lv));
        touch(bar, "B", MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    static String at(long ms) {
        // Formats now plus ms in the default time zone with the same pattern the deadline fields
        // use. A negative ms gives a time in the past.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + ms));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Delivering rows count down to their deadline, rows to confirm to the confirmation deadline; past it the flag turns. */
    @Test
    public void countdownTurnsOverdueWhenTheDeadlinePasses() throws Exception {
        // Row 3101 is delivering (status 60) with dOverTime 90 seconds ahead. Its dOverTimeUser
        // passed a minute ago, yet the row is expected to count down, so dOverTime alone governs
        // it.
        server.store().table("distribute").add(new JSONObject().put("dId", 3101).put("dDealerId", 2001)
                .put("dDistributeUserId", 1004).put("type", "1").put("category", "c_peisong").put("dStatus", 60)
                .put("dOrderOutId", "DD1").put("dAcceptTime", "2035-01-02 00:00:00").put("dOverTime", at(90000))
                .put("dOverTimeUser", at(-60000)).put("dDistributeFinishTime", ""));
        // Row 3102 awaits confirmation (status 20). Its dOverTime is an hour ahead, but its
        // dOverTimeUser passed a minute ago, and it is expected to read overdue at once.
        server.store().table("distribute").add(new JSONObject().put("dId", 3102).put("dDealerId", 2001)
                .put("dDistributeUserId", 1004).put("type", "1").put("category", "c_peisong").put("dStatus", 20)
                .put("dOrderOutId", "DD2").put("dAcceptTime", "2035-01-01 00:00:00").put("dOverTime", at(3600000))
                .put("dOverTimeUser", at(-60000)).put("dDistributeFinishTime", ""));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), StaffSentDetailActivity.class)
                .putExtra("userId", "1004").putExtra("userType", "2");
        StaffSentDetailActivity detail = launch(in);
        ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        // The list holds six rows, and the two added here appear at positions 0 and 1.
        waitFor(() -> rows.getAdapter().getCount() == 6);
        View delivering = rows.getAdapter().getView(0, null, rows), confirming = rows.getAdapter().getView(1, null, rows);
        assertEquals("订单号:DD1", text(delivering, R.id.tv_sent_num));
        assertEquals("还剩", text(delivering, R.id.tv_sent_time_text1));
        assertEquals("待确认", text(confirming, R.id.tv_sent_status));
        assertEquals("已超过", text(confirming, R.id.tv_sent_time_text1));

        // Two minutes carry the clock past row 3101's 90-second dOverTime, so its label turns from
        // 还剩 to 已超过.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("已超过", text(rows.getAdapter().getView(0, null, rows), R.id.tv_sent_time_text1));
    }
}
