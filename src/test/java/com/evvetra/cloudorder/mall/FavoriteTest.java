/*
 * Walks the favourites screen through a single favourite goods: its row text, adding it to the
 * purchase list through the spec picker, and removing it behind a confirm popup. It then uses the
 * shopping button on the now empty screen. Effects are checked in the test server's store through
 * the cart row for SKU 4005 and the favourite table.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.FavoriteActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourites (FavoriteActivity): list, add to purchase list, remove, go shopping. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends MallTestBase {


    @Test
    public void listsAddsToPurchaseListRemovesAndGoesShopping() {
        Activity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_fav);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("固力轿车轮胎 205/55R16", text(row, R.id.tv_goodsname));
        assertEquals("￥420.00", text(row, R.id.tv_price));

        row.findViewById(R.id.tv_addcart).performClick();
        waitFor(() -> popup() != null);
        ViewGroup specs = popup().findViewById(R.id.ll_spec);
        // One plus click on the first spec row, then confirm, is expected to bring the cart row
        // for SKU 4005 to count 2.
        specs.getChildAt(0).findViewById(R.id.ll_jia).performClick();
        popup().findViewById(R.id.confirm_sure).performClick();
        waitFor(() -> server.store().find("cart", "dskId", "4005").optInt("count") == 2);

        // Cancelling opens a confirm popup. Confirming it empties the favourite table and shows
        // the empty layout.
        row.findViewById(R.id.tv_cancel).performClick();
        popup().findViewById(R.id.confirm_sure).performClick();
        waitFor(() -> a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, server.store().table("favorite").size());

        a.findViewById(R.id.btn_shopping).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MineMainActivity.class.getName(), next.getComponent().getClassName());
        // The shopping button returns to the main screen on fragment index 2, the mall tab.
        assertEquals(2, next.getIntExtra("fragmentIndex", 0));
    }
}
