/*
 * Logs in as the dealer, opens the spec screen for a goods id, and reads the name, stock and spec
 * labels it loads. One test picks the case spec, raises the count once and confirms. It then waits
 * for cart row 4002 at the server to grow by two. The other test opens goods 3009 and expects an
 * off-shelf dialog whose button closes the screen.
 */
package com.evvetra.cloudorder.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.MallSpecViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older spec screen: the goods' specs and stock from the server; a chosen spec and count go to the purchase list. */
public class SpecScreenTest extends AppTestSupport {

    private static String text(MallSpecViewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The spec value (the clickable view around its text) shown as t. */
    private static View value(View root, String t) {
        // Searches the view tree depth-first, and the first match in child order wins. A matching
        // TextView returns its grandparent, which is the view that takes the click. The method
        // returns null when nothing matches.
        if (root instanceof TextView && t.equals(((TextView) root).getText().toString())) return (View) root.getParent().getParent();
        for (int k = 0; root instanceof ViewGroup && k < ((ViewGroup) root).getChildCount(); k++) {
            View f = value(((ViewGroup) root).getChildAt(k), t);
            if (f != null) return f;
        }
        return null;
    }

    private static MallSpecViewActivity open(String goodsId) {
        logIn(DEALER_PHONE, DEALER_PASSWORD);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MallSpecViewActivity.class).putExtra("goodsId", goodsId);
        return Robolectric.buildActivity(MallSpecViewActivity.class, i).setup().get();
    }

    @Test
    public void choosesASpecAndCountAndAddsThemToThePurchaseList() {
        // The count of cart row 4002 is read before opening, so the final check is relative to
        // whatever count the row already holds.
        int before = server.store().find("cart", "dskId", 4002).optInt("count");
        MallSpecViewActivity a = open("3001");
        waitFor(() -> text(a, R.id.tv_goodsName).length() > 0);
        assertEquals("驰远全合成机油 5W-30", text(a, R.id.tv_goodsName));
        assertEquals("(库存480)", text(a, R.id.tv_inventory));
        assertEquals("规格|1L 单瓶|4L 4瓶/箱|", texts(a.findViewById(R.id.layout_spec)));

        // the case of four bottles: its price, and the stock counted in cases
        value(a.findViewById(R.id.layout_spec), "4L 4瓶/箱").performClick();
        waitFor(() -> "(库存120)".equals(text(a, R.id.tv_inventory)));
        assertEquals("￥268.00", text(a, R.id.tv_price));

        a.findViewById(R.id.iv_btn_add).performClick();
        a.findViewById(R.id.btn_confir).performClick();
        assertTrue(a.isFinishing());
        // before + 2 is the count expected after one tap on add and a confirm. The store update
        // lands asynchronously, after the screen has started finishing, hence the wait.
        waitFor(() -> server.store().find("cart", "dskId", 4002).optInt("count") == before + 2);
    }

    @Test
    public void goodsOffTheShelfAreToldAndTheScreenCloses() {
        MallSpecViewActivity a = open("3009");
        // The dialog appears only after the goods lookup returns, so the test waits for it instead
        // of asserting right after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("该商品已下架。|我知道了|", texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.tv_sure).performClick();
        assertTrue(a.isFinishing());
    }
}
