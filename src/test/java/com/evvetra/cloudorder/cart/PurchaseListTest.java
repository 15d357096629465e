/*
 * Drives the dealer's purchase list, first as GoodsCartActivity and then as the main screen's
 * purchase-list tab. It ticks lines, edits quantities, deletes and checks out, and checks the
 * on-screen total against the cart rows the server store keeps for user 1001. Rows are found by
 * view tag: goods rows use the goods id and spec rows use the SKU id. Totals change only after
 * server calls, so each step waits for the expected total before it goes on.
 */
package com.evvetra.cloudorder.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evvetra.cloudorder.cart.Screens.popup;
import static com.evvetra.cloudorder.cart.Screens.popupView;
import static com.evvetra.cloudorder.cart.Screens.text;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.FireOrderActivity;
import com.evvetra.cloudorder.business.mall.activity.GoodsCartActivity;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.fragment.GoodsCartFargment;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The purchase list: GoodsCartActivity and the main screen's purchase-list tab (GoodsCartFargment). */
public class PurchaseListTest extends AppTestSupport {

    @Before
    public void login() {
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /**
     * Returns the stored quantity of one SKU in user 1001's cart, or 0 when no row exists, so a
     * deleted line reads as 0.
     */
    int packs(String dskId) {
        for (JSONObject l : server.store().findAll("cart", "userId", "1001"))
            if (l.optString("dskId").equals(dskId)) return l.optInt("count");
        return 0;
    }

    @Test
    public void ticksTotalsCountsDeletesAndChecksOut() {
        GoodsCartActivity a = Robolectric.buildActivity(GoodsCartActivity.class).setup().get();
        TextView total = a.findViewById(R.id.tv_total_price), num = a.findViewById(R.id.tv_total_num);
        // The list is read only after the first total appears. ￥844.00 is the ticked lines: 4001
        // at 2×78, 4002 at 1×268, and the tyre lines worth 420.
        waitFor(() -> total.getText().toString().equals("￥844.00"));
        String shown = texts(a.findViewById(R.id.ll_goodslist));
        assertTrue(shown, shown.startsWith("驰远全合成机油 5W-30|1L 单瓶|￥78.00|2|4L 4瓶/箱|￥268.00|1|固力轿车轮胎"));
        // An off-the-shelf line shows its quantity as "  x1" plus a notice.
        assertTrue(shown, shown.contains("驰远老款机油 15W-40|4L|￥120.00|  x1|该商品已下架"));
        assertEquals("共4件商品", num.getText().toString());
        View oil = a.findViewById(R.id.ll_goodslist).findViewWithTag("3001"), litre = oil.findViewWithTag("4001");
        // The next started intent checked is the 3001 detail, so this tap on the off-the-shelf
        // goods must start nothing.
        a.findViewById(R.id.ll_goodslist).findViewWithTag("3009").findViewById(R.id.ll_cart_detail).performClick(); // off the shelf
        oil.findViewById(R.id.ll_cart_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(MallGoodsInfoActivity.class.getName() + " 3001", detail.getComponent().getClassName() + " " + detail.getStringExtra("goodsId"));
        litre.findViewById(R.id.iv_check).performClick();
        // Unticking 4001 takes off 2×78, so 844 becomes 688. Ticking the goods row afterwards
        // ticks all its specs again and brings the total back to 844.
        waitFor(() -> total.getText().toString().equals("￥688.00"));
        oil.findViewById(R.id.iv_check).performClick();
        waitFor(() -> total.getText().toString().equals("￥844.00"));

        View box = oil.findViewWithTag("4002");
        box.findViewById(R.id.ll_jia).performClick();
        // Plus on 4002 raises its count from 1 to 2, so the total goes from 844 to 1112.
        waitFor(() -> total.getText().toString().equals("￥1112.00"));
        assertEquals(2, packs("4002"));
        box.findViewById(R.id.tv_spec_num).performClick();
        // Adding two zeros to the shown quantity asks for more than is allowed. The popup that
        // follows gives the limit, and confirming it leaves the stored count at 2 and shows the
        // limit under the box line.
        popup(R.id.key_0);
        popup(R.id.key_0);
        popup(R.id.key_sure);
        waitFor(() -> texts(popupView()).contains("最多可购买119|")); // (480 - 2) / 4
        popup(R.id.ll_confirm);
        assertEquals("最多可购买119个", text(box, R.id.tv_warn));
        assertEquals(2, packs("4002"));
        box.findViewById(R.id.tv_spec_num).performClick();
        // Three backspaces clear the field before 5 is typed, which sets the count to 5. The minus
        // tap then lowers it to 4: 156 + 4×268 + 420 = 1648.
        for (int i = 0; i < 3; i++) popup(R.id.key_back);
        popup(R.id.key_5);
        popup(R.id.key_sure);
        waitFor(() -> packs("4002") == 5);
        box.findViewById(R.id.ll_jian).performClick();
        waitFor(() -> total.getText().toString().equals("￥1648.00"));
        assertEquals(4, packs("4002"));

        // layout_other switches the list into edit mode, where the bottom button deletes instead
        // of checking out.
        a.findViewById(R.id.layout_other).performClick();
        assertEquals("删除", text(a, R.id.tv_submit));
        a.findViewById(R.id.ll_goodslist).findViewWithTag("4012").findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.ll_goodslist).findViewWithTag("4005").findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        popup(R.id.confirm_sure);
        // While in edit mode the total reads ￥0. The tyre rows must disappear from the list and
        // from the store.
        waitFor(() -> !texts(a.findViewById(R.id.ll_goodslist)).contains("固力") && total.getText().toString().equals("￥0"));
        assertEquals(0, packs("4005") + packs("4012"));
        a.findViewById(R.id.layout_other).performClick();
        assertEquals("￥0", total.getText().toString());
        a.findViewById(R.id.rl_check_all).performClick();
        // Leaving edit mode keeps nothing ticked. Tick-all then gives 2×78 + 4×268 = 1228, and the
        // off-the-shelf line is not counted.
        waitFor(() -> total.getText().toString().equals("￥1228.00"));
        a.findViewById(R.id.tv_submit).performClick();
        Intent next = nextStarted();
        assertEquals(FireOrderActivity.class.getName(), next.getComponent().getClassName());
        List<String> skus = next.getStringArrayListExtra("goodsSkus");
        // The SKU order in the extra is not fixed, so the list is sorted before it is compared.
        skus.sort(null);
        assertEquals(Arrays.asList("4001", "4002"), skus);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabTicksAllChecksOutAndGoesShoppingWhenEmpty() {
        // fragmentIndex 3 opens the main screen on the tab whose fragment is tagged 进货单.
        MineMainActivity main = Robolectric.buildActivity(MineMainActivity.class,
                new Intent().putExtra("fragmentIndex", 3)).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("进货单");
        assertTrue(tab instanceof GoodsCartFargment);
        View v = tab.getView();
        waitFor(() -> text(v, R.id.tv_total_price).equals("￥844.00"));
        assertFalse(v.findViewById(R.id.layout_back).isShown());
        v.findViewById(R.id.rl_check_all).performClick();
        // Unticking everything zeroes the total straight away, but re-ticking needs a server round
        // trip, hence the wait.
        assertEquals("￥0", text(v, R.id.tv_total_price));
        v.findViewById(R.id.rl_check_all).performClick();
        waitFor(() -> text(v, R.id.tv_total_price).equals("￥844.00"));
        v.findViewById(R.id.tv_submit).performClick();
        List<String> skus = nextStarted().getStringArrayListExtra("goodsSkus");
        skus.sort(null);
        assertEquals(Arrays.asList("4001", "4002", "4005"), skus);
        v.findViewById(R.id.layout_other).performClick();
        v.findViewWithTag("4005").findViewById(R.id.iv_check).performClick();
        v.findViewById(R.id.tv_submit).performClick();
        popup(R.id.confirm_sure);
        waitFor(() -> texts(v.findViewById(R.id.ll_goodslist)).contains("驰远全合成") && !texts(v.findViewById(R.id.ll_goodslist)).contains("固力"));
        // After the delete nothing stays ticked, so the delete button is disabled.
        assertFalse("nothing is left ticked for the next delete", v.findViewById(R.id.tv_submit).isClickable());
        server.store().table("cart").clear();
        // The cart table is emptied on the server first, and then this broadcast makes the tab
        // reload and show its empty view.
        main.sendBroadcast(new Intent("com.evvetra.business.mall.cart"));
        waitFor(() -> v.findViewById(R.id.sv_default).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.tv_go_shop).performClick();
        // The go-shopping button switches the main screen's tab host to tab 2.
        assertEquals(2, MineMainActivity.mTabHost.getCurrentTab());
    }
}
