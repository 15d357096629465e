/*
 * Browses the category screen: a list of top classes, and for the selected one, sections of
 * sub-classes in a container. A section header opens the goods list with that class's id in the
 * classList extra, and a grid cell does the same for a lower class. The second test inserts an
 * extra top class with no children. It then checks that picking it leaves the container empty.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsClassActivity;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsListActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Categories (MallGoodsClassActivity): top classes, their sub-classes, a class's goods list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsClassTest extends MallTestBase {

    @Test
    public void browsesClassesAndOpensAClassGoodsList() {
        Activity a = Robolectric.buildActivity(MallGoodsClassActivity.class).setup().get();
        ListView top = a.findViewById(R.id.list_class);
        ViewGroup sections = a.findViewById(R.id.layout_classContainer);
        // Waits for both parts at once: three top classes, and two sections for the class selected
        // first.
        waitFor(() -> top.getAdapter().getCount() == 3 && sections.getChildCount() == 2);
        assertEquals("发动机油", text(sections.getChildAt(0), R.id.tv_name));
        assertEquals("养护用品", text(sections.getChildAt(1), R.id.tv_name));

        sections.getChildAt(0).findViewById(R.id.layout_goodsclass).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(MallGoodsListActivity.class.getName(), list.getComponent().getClassName());
        // The class id travels as a string, and the goods list built from it holds exactly 3001
        // and 3002, read through MallIndexTest.names.
        assertEquals("11", list.getStringExtra("classList"));
        Activity goods = Robolectric.buildActivity(MallGoodsListActivity.class, list).setup().get();
        ListView lv = goods.findViewById(R.id.lv_goods);
        waitFor(() -> MallIndexTest.names(lv).size() == 2);
        assertEquals("[3001, 3002]", MallIndexTest.names(lv).toString());

        // Selecting the third top class rebuilds the container with a single section whose header
        // layout is gone, so its sub-classes are reached through the grid.
        top.performItemClick(top.getAdapter().getView(2, null, top), 2, 2);
        waitFor(() -> sections.getChildCount() == 1);
        GridView grid = sections.getChildAt(0).findViewById(R.id.gv_imagegrid);
        assertEquals(View.GONE, sections.getChildAt(0).findViewById(R.id.layout_goodsclass).getVisibility());
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(List.of("车灯"), textList(cell));
        grid.performItemClick(cell, 1, 1);
        // Grid cell 1 shows a single text, and its click sends classList 32.
        assertEquals("32", shadowOf(a).getNextStartedActivity().getStringExtra("classList"));
    }

    @Test
    public void aTopClassWithoutSubClassesShowsNoSections() throws Exception {
        // Inserted with parent 0 and sort 4, the class is expected to appear as a fourth top
        // class, at position 3.
        server.store().insert("shopClass", "dscId", new JSONObject().put("dscPid", 0).put("dscClassName", "汽车美容").put("dscSort", 4));
        Activity a = Robolectric.buildActivity(MallGoodsClassActivity.class).setup().get();
        ListView top = a.findViewById(R.id.list_class);
        ViewGroup sections = a.findViewById(R.id.layout_classContainer);
        waitFor(() -> top.getAdapter().getCount() == 4);
        top.performItemClick(top.getAdapter().getView(3, null, top), 3, 3);
        // Checked at once, without waiting: no sections remain from the class selected before.
        assertEquals(0, sections.getChildCount());
    }
}
