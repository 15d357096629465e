/*
 * Exercises the goods list for class 10. It covers the default order, the tab2 order, the tab3
 * sort clicked twice for both directions, the filter drawer's chips, reset, and loading a next
 * page by scrolling. chip searches the drawer's view tree depth first and returns the first
 * TextView whose text matches exactly, or null. That lets the test wait for a chip to be built
 * before clicking it.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.RefreshLayout;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsListActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Goods list (MallGoodsListActivity): a class's goods, price sort both ways, filter drawer, reset, paging. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest extends MallTestBase {

    /** The chip with this text in the filter drawer. */
    static TextView chip(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = chip(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void sortsFiltersResetsAndPages() {
        Activity a = Robolectric.buildActivity(MallGoodsListActivity.class, new Intent().putExtra("classList", "10")).setup().get();
        ListView lv = a.findViewById(R.id.lv_goods);
        waitFor(() -> MallIndexTest.names(lv).size() == 3);
        assertEquals("[3001, 3002, 3003]", MallIndexTest.names(lv).toString());
        a.findViewById(R.id.tv_tab2).performClick();
        // tab2 puts 3002 first. The first tab3 click gives ascending order and the second gives
        // descending order.
        waitFor(() -> MallIndexTest.names(lv).equals(List.of("3002", "3001", "3003")));
        a.findViewById(R.id.layout_tab3).performClick();
        waitFor(() -> MallIndexTest.names(lv).equals(List.of("3001", "3002", "3003")));
        a.findViewById(R.id.layout_tab3).performClick();
        waitFor(() -> MallIndexTest.names(lv).equals(List.of("3003", "3002", "3001")));

        View drawer = a.findViewById(R.id.layout_container);
        // The drawer fills asynchronously, so the wait is for the 10W-40 chip to exist before the
        // group headings and values are read.
        waitFor(() -> chip(drawer, "10W-40") != null);
        List<String> chips = new ArrayList<>(textList(drawer));
        assertTrue(chips.toString(), chips.containsAll(List.of("品牌", "驰远", "分类", "全合成机油", "燃油添加剂", "粘度", "5W-30", "产地", "进口")));
        // The drawer is switched, the 10W-40 chip chosen and confirmed, and only 3002 should
        // remain.
        a.findViewById(R.id.iv_switch).performClick();
        chip(drawer, "10W-40").performClick();
        a.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> MallIndexTest.names(lv).size() == 1);
        assertEquals("[3002]", MallIndexTest.names(lv).toString());
        // The chip is looked up again after the list reloads and is expected in colour 0xffed1236
        // while it stays chosen.
        waitFor(() -> chip(drawer, "10W-40") != null && chip(drawer, "10W-40").getCurrentTextColor() == 0xffed1236);

        // Reset and confirm drop the filter, bringing back a first page of six goods.
        a.findViewById(R.id.tv_reset).performClick();
        a.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> MallIndexTest.names(lv).size() == 6);
        ((RefreshLayout) a.findViewById(R.id.swipe_container)).onScroll(lv, 1, 1, 2);
        waitFor(() -> MallIndexTest.names(lv).size() == 8);
    }
}
