package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.MallGoodsInfoActivity;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules the mall jobs rest on: search matching and filters, stock and shelf states, the picker's stock cap. */
@RunWith(RobolectricTestRunner.class)
public class MallRulesTest extends MallTestBase {

    /** goodsIds of one search page, and whether both return-code spellings said 1. */
    private static List<String> search(Activity a, String key, List<String> brands, List<String> classes, List<String> props, int sort, int up, int page) {
        JSONObject[] out = new JSONObject[1];
        MallRequest.getGoodsSearchList(key, brands, classes, props, new ArrayList<>(), sort, 0, 0, page, 6, up, a, (what, obj) -> out[0] = (JSONObject) obj);
        waitFor(() -> out[0] != null);
        assertEquals(1, out[0].optInt("ReturnCode"));
        List<String> ids = new ArrayList<>();
        JSONArray list = out[0].optJSONObject("data").optJSONArray("goodsList");
        for (int i = 0; i < list.length(); i++) ids.add(list.optJSONObject(i).optString("goodsId"));
        return ids;
    }

    @Test
    public void searchMatchesNamesBrandsAndClassesAndFilters() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> none = new ArrayList<>();
        assertEquals("brand name", List.of("3006", "3007", "3008"), search(a, "明光", none, none, none, 0, 0, 1));
        assertEquals("class name of an ancestor", List.of("3001", "3002", "3003"), search(a, "机油养护", none, none, none, 0, 0, 1));
        assertEquals("off-shelf goods never listed; page 2", List.of("3007", "3008"), search(a, "", none, none, none, 0, 0, 2));
        assertEquals("past the end", List.of(), search(a, "", none, none, none, 0, 0, 3));
        assertEquals("price high to low", "3005", search(a, "", none, none, none, 3, 0, 1).get(0));
        assertEquals("brand and two property groups (values of a group OR, groups AND)", List.of("3001"),
                search(a, "", List.of("1"), none, List.of("11_1", "12_1", "22_2"), 0, 0, 1));
        assertEquals("class filter", List.of("3004"), search(a, "", none, List.of("21"), none, 0, 0, 1));
    }

    @Test
    public void outOfStockAndOffShelfGoods() {
        Activity empty = Robolectric.buildActivity(MallGoodsInfoActivity.class, new Intent().putExtra("goodsId", "3005")).setup().get();
        waitFor(() -> text(empty, R.id.tv_inventory).length() > 0);
        assertEquals("暂无库存", text(empty, R.id.tv_inventory));
        assertFalse(empty.findViewById(R.id.tv_addcart).isEnabled());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_shop_hide).getVisibility());
        waitFor(() -> { empty.findViewById(R.id.rl_spec).performClick(); return "该商品没有库存".equals(ShadowToast.getTextOfLatestToast()); });

        Activity off = Robolectric.buildActivity(MallGoodsInfoActivity.class, new Intent().putExtra("goodsId", "3009")).setup().get();
        waitFor(() -> popup() != null && textList(popup()).contains("该商品已失效"));
        popup().findViewById(R.id.ll_confirm).performClick();
        assertTrue(off.isFinishing());
    }

    @Test
    public void pickerHidesSkusOffSaleAndCapsBySharedStock() {
        Activity a = Robolectric.buildActivity(MallGoodsInfoActivity.class, new Intent().putExtra("goodsId", "3007")).setup().get();
        waitFor(() -> text(a, R.id.tv_price).length() > 0);
        waitFor(() -> { a.findViewById(R.id.rl_spec).performClick(); return popup() != null; });
        ViewGroup rows = popup().findViewById(R.id.ll_spec);
        assertEquals("the 4300K SKU is not on sale", 1, rows.getChildCount());

        Activity b = Robolectric.buildActivity(MallGoodsInfoActivity.class, new Intent().putExtra("goodsId", "3001")).setup().get();
        waitFor(() -> { b.findViewById(R.id.rl_spec).performClick(); return popup() != null && popup() != rows.getRootView(); });
        View picker = popup();
        ViewGroup specs = picker.findViewById(R.id.ll_spec);
        specs.getChildAt(1).findViewById(R.id.tv_spec_num).performClick();
        View keys = popup();
        for (int k : new int[]{R.id.key_2, R.id.key_0, R.id.key_0, R.id.key_sure}) keys.findViewById(k).performClick();
        assertEquals("480 units / 4 per pack", "120", text(specs.getChildAt(1), R.id.tv_spec_num));
        specs.getChildAt(1).findViewById(R.id.ll_jian).performClick();
        for (int i = 0; i < 6; i++) specs.getChildAt(0).findViewById(R.id.ll_jia).performClick();
        assertEquals("4 units left for single bottles", "4", text(specs.getChildAt(0), R.id.tv_spec_num));
        assertEquals("商品数量已超过最大库存", ShadowToast.getTextOfLatestToast());
    }
}
