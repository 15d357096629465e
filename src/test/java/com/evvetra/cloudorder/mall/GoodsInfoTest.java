/*
 * Opens the goods detail for a goods id and checks its header texts, the parameter tab, the
 * picture pager and its zoom screen. It also checks the favourite toggle against the store's
 * favourite table. open waits until the price, the first content line and the cart badge are all
 * shown, so each test starts from a filled screen. choose drives the spec picker, which both the
 * purchase-list button and the buy-now button open. The second test relies on that picker keeping
 * its counts between openings.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageView.HackyViewPager;
import com.evvetra.cloudorder.base.widget.imageView.PhotoView;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.business.mall.activity.FireOrderActivity;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Goods detail (MallGoodsInfoActivity): what it shows, favourite, add to purchase list, buy now. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoTest extends MallTestBase {


    private Activity open(String goodsId) {
        Activity a = Robolectric.buildActivity(MallGoodsInfoActivity.class, new Intent().putExtra("goodsId", goodsId)).setup().get();
        waitFor(() -> text(a, R.id.tv_price).length() > 0 && text(a, R.id.tv_content1).length() > 0
                && a.findViewById(R.id.tv_cart_num).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Chooses count packs of the spec row row in the picker now shown and confirms. */
    private void choose(View button, int row, int count) {
        // Clicks only while no popup is shown, so the button is pressed again on each poll until
        // the picker opens, and never once it is open.
        waitFor(() -> {
            if (popup() == null) button.performClick();
            return popup() != null;
        });
        View p = popup();
        ViewGroup rows = p.findViewById(R.id.ll_spec);
        // Each plus click on the row's ll_jia adds one pack. row is the child index inside
        // ll_spec.
        for (int i = 0; i < count; i++) rows.getChildAt(row).findViewById(R.id.ll_jia).performClick();
        p.findViewById(R.id.confirm_sure).performClick();
    }

    @Test
    public void showsGoodsAndFavouriteToggles() {
        Activity a = open("3001");
        assertEquals("驰远全合成机油 5W-30", text(a, R.id.tv_goodsname));
        // The price line shows a range across the goods' SKUs, here 78.00 to 268.00.
        assertEquals("￥78.00-268.00", text(a, R.id.tv_price));
        assertEquals("库存：480件", text(a, R.id.tv_inventory));
        assertEquals("容量,包装", text(a, R.id.tv_spec_content));
        assertEquals("正品保障", text(a, R.id.tv_content1));
        assertEquals("4", text(a, R.id.tv_cart_num));
        a.findViewById(R.id.tv_param).performClick();
        // The parameter tab fills the content area later, so the wait looks for a parameter value
        // before the heading is checked.
        waitFor(() -> textList(a.findViewById(R.id.content)).contains("5W-30"));
        assertTrue(textList(a.findViewById(R.id.content)).contains("规格参数"));

        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ViewPager pictures = a.findViewById(R.id.image_vp);
        waitFor(() -> pictures.getAdapter() != null && pictures.getChildCount() > 0);
        assertEquals(3, pictures.getAdapter().getCount());
        // Clicking the first picture starts the zoom screen with all three pictures in piclist.
        // Launching that screen shows a HackyViewPager whose first page is a PhotoView.
        pictures.getChildAt(0).performClick();
        Intent zoom = nextStarted();
        assertEquals(PhotoViewPagerActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(3, zoom.getStringArrayListExtra("piclist").size());
        ViewPager pager = launch(zoom).findViewById(R.id.view_pager);
        assertTrue(pager instanceof HackyViewPager && pager.getChildAt(0) instanceof PhotoView);

        assertEquals("收藏", text(a, R.id.tv_like));
        // Each like click flips both the store row and the label, so two clicks return to the
        // starting state.
        a.findViewById(R.id.iv_like).performClick();
        waitFor(() -> server.store().find("favorite", "dgcGoodsId", "3001") != null);
        assertEquals("已收藏", text(a, R.id.tv_like));
        a.findViewById(R.id.iv_like).performClick();
        waitFor(() -> server.store().find("favorite", "dgcGoodsId", "3001") == null);
        assertEquals("收藏", text(a, R.id.tv_like));
    }

    @Test
    public void addToPurchaseListAndBuyNow() throws Exception {
        Activity a = open("3001");
        // Two packs of row 1, SKU 4002, are added. The store must then hold one cart row for it
        // with count 3, so the existing row is raised rather than a second one added.
        choose(a.findViewById(R.id.tv_addcart), 1, 2);
        waitFor(() -> server.store().findAll("cart", "dskId", "4002").size() == 1
                && server.store().find("cart", "dskId", "4002").optInt("count") == 3);

        // The same picker opens again with the counts still chosen; buy now takes them all.
        choose(a.findViewById(R.id.tv_shop), 0, 3);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FireOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // Each goodsSkus entry holds the SKU id, its count and a third part. Sorting through a
        // TreeSet makes the check independent of picker order. 4001 carries the three packs just
        // chosen, and 4002 still carries its two.
        assertEquals("[4001-3-CY5W30L1, 4002-2-CY5W30L4]", new java.util.TreeSet<>(next.getStringArrayListExtra("goodsSkus")).toString());
        // Buy now finishes the detail screen as it starts the order screen.
        assertTrue(a.isFinishing());
    }
}
