/*
 * Opens the promotions list, checks how an ended promotion row is drawn, then follows the first
 * row into its goods screen and one goods cell into the goods detail. The row click passes the
 * whole promotion as a JSON string extra. The goods screen is built from that extra, and the
 * promotion's name becomes its title. Each list is read through its adapter only after waiting for
 * the expected count.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.MallActiveActivity;
import com.evvetra.cloudorder.business.mall.activity.MallActiveGoodsActivity;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Activities (MallActiveActivity, MallActiveGoodsActivity): the list and one activity's goods at their prices. */
@RunWith(RobolectricTestRunner.class)
public class ActiveTest extends MallTestBase {

    @Test
    public void listsActivitiesAndAnActivitysGoods() throws Exception {
        Activity a = Robolectric.buildActivity(MallActiveActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_active);
        // Two promotions are expected. Row 1 is the ended one, drawn with its mask layout visible
        // over the title.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View ended = lv.getAdapter().getView(1, null, lv);
        assertEquals("国庆轮胎特惠", text(ended, R.id.tv_title));
        assertEquals("活动结束", text(ended, R.id.tv_mask_text));
        assertEquals(View.VISIBLE, ended.findViewById(R.id.layout_mask).getVisibility());

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MallActiveGoodsActivity.class.getName(), next.getComponent().getClassName());
        // actJson carries the whole promotion, so its discountname can be parsed back out of the
        // extra.
        assertEquals("冬季机油节", new JSONObject(next.getStringExtra("actJson")).getString("discountname"));

        Activity goods = Robolectric.buildActivity(MallActiveGoodsActivity.class, next).setup().get();
        ListView glv = goods.findViewById(R.id.lv_active_goods);
        assertEquals("冬季机油节", text(goods, R.id.title_txt));
        // Three adapter rows are expected. Row 1 pairs goods, and its texts must include the name,
        // activity price and market price of 3001.
        waitFor(() -> glv.getAdapter().getCount() == 3);
        View pair = glv.getAdapter().getView(1, null, glv);
        List<String> texts = textList(pair);
        assertTrue(texts.toString(), texts.containsAll(List.of("驰远全合成机油 5W-30", "￥70.20", "市场价￥78.00")));
        pair.findViewById(R.id.layout_left).getClass();
        // The goods cell is the first child of the row's left layout, and clicking it opens the
        // detail with that goods' id as a string.
        View cell = ((android.view.ViewGroup) pair.findViewById(R.id.layout_left)).getChildAt(0);
        cell.performClick();
        Intent info = shadowOf(goods).getNextStartedActivity();
        assertEquals(MallGoodsInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3001", info.getStringExtra("goodsId"));
    }
}
