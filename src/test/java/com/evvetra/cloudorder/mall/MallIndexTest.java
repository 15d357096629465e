/*
 * Opens the main screen on tab 2 and drives the mall goods list there: first and second pages, the
 * rl_secend sort, and switching between single and paired rows. It then runs a search started from
 * the title bar, adds a SKU through the spec picker and opens a goods detail. names turns the
 * list's adapter items into goodsIds, skipping any item that is not a JSONObject. Other mall tests
 * use it to read their lists the same way.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.activity.MallSearchActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mall tab (MallIndexFragmentNew in MineMainActivity's tab 2): goods paged, sorts, list/grid, search, add, open. */
@RunWith(RobolectricTestRunner.class)
public class MallIndexTest extends MallTestBase {


    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof JSONObject) out.add(((JSONObject) o).optString("goodsId"));
        }
        return out;
    }

    @Test
    public void mallTabListsSortsSwitchesSearchesAddsAndOpens() throws Exception {
        Activity a = Robolectric.buildActivity(MineMainActivity.class, new Intent().putExtra("fragmentIndex", 2)).setup().get();
        ListView lv = a.findViewById(R.id.lv_goods);
        waitFor(() -> names(lv).size() == 6);
        assertEquals("[3001, 3002, 3003, 3004, 3005, 3006]", names(lv).toString());
        RefreshLayout refresh = a.findViewById(R.id.swipe_container);
        // Scrolling so that 1 + 1 reaches the total of 2 is expected to load a second page, adding
        // two goods to the first six.
        refresh.onScroll(lv, 1, 1, 2);
        waitFor(() -> names(lv).size() == 8);

        a.findViewById(R.id.rl_secend).performClick();
        // The sort reloads a first page of six, and the wait holds until 3002 leads it.
        waitFor(() -> names(lv).size() == 6 && names(lv).get(0).equals("3002"));
        assertEquals("[3002, 3008, 3001, 3006, 3004, 3007]", names(lv).toString());

        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(textList(row).contains("驰远半合成机油 10W-40"));
        // layout_other switches to rows holding two goods each. The second click switches back
        // before the search, so later rows hold one goods.
        a.findViewById(R.id.layout_other).performClick();
        View pair = lv.getAdapter().getView(0, null, lv);
        assertTrue("grid rows hold two goods", textList(pair).containsAll(List.of("驰远半合成机油 10W-40", "明光卤素大灯 H4")));
        a.findViewById(R.id.layout_other).performClick();

        a.findViewById(R.id.layout_title).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(MallSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is built from the intent the title bar started, but results are
        // awaited in the main screen's list, whose title then shows the key.
        Activity s = Robolectric.buildActivity(MallSearchActivity.class, search).setup().get();
        ((EditText) s.findViewById(R.id.et_searchkey)).setText("轮胎");
        s.findViewById(R.id.layout_search).performClick();
        waitFor(() -> names(lv).equals(List.of("3004", "3005")));
        assertEquals("轮胎", text(a, R.id.title_txt));

        View first = lv.getAdapter().getView(0, null, lv);
        first.findViewById(R.id.ll_addshop).performClick();
        waitFor(() -> popup() != null);
        ViewGroup specs = popup().findViewById(R.id.ll_spec);
        // Row 1 of the first result's picker is SKU 4006, and one plus click puts count 1 in the
        // cart.
        specs.getChildAt(1).findViewById(R.id.ll_jia).performClick();
        popup().findViewById(R.id.confirm_sure).performClick();
        waitFor(() -> server.store().find("cart", "dskId", "4006") != null);
        assertEquals(1, server.store().find("cart", "dskId", "4006").getInt("count"));

        // Clicking the row itself, rather than its add button, opens the detail for 3004.
        first.performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(MallGoodsInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3004", info.getStringExtra("goodsId"));
    }
}
