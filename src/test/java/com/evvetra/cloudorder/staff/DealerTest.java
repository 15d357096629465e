/*
 * Walks the sub-dealer screens in one run. The list opened from the mine tab loads three dealers
 * sorted by their shown name. The third dealer opens a service-provider screen, and its remark
 * edit is saved to the server and renames the list row. A shop-name search then opens the match's
 * basic-information screen with the name field disabled. Each screen is launched from the intent
 * the previous one started, so the steps depend on this order.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.BasicInformation;
import com.evvetra.cloudorder.business.mine.activity.ServiceProviderActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffListActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSearchActivity;

import org.junit.Test;

/** The dealers under this dealer — the A–Z list, one opened read-only with its remark saved, search. */
public class DealerTest extends StaffTestBase {

    @Test
    public void listsSubDealersSavesARemarkAndSearches() {
        StaffListActivity list = fromMineTab(R.id.dealer);
        ListView lv = list.findViewById(R.id.list_view_user_list);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("下属服务商列表", StaffTest.text(list, R.id.title_txt));
        assertEquals("下级经销商总数（3人)", StaffTest.text(list, R.id.staff_num));
        // Without a remark a dealer is filed under its shop name's letter, with one under the remark's.
        assertEquals("白云汽配 海珠汽配 老孙", StaffTest.names(lv));
        assertEquals("孙丽 13900001112",
                ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_staff_info)).getText().toString());

        // Row 2 is the dealer shown by its remark. Its record is dId 2102, which the save below
        // updates.
        lv.performItemClick(null, 2, 0);
        ServiceProviderActivity sp = launch(nextStarted());
        waitFor(() -> StaffTest.text(sp, R.id.basic_net_name).equals("越秀汽配"));
        assertEquals("孙丽", StaffTest.text(sp, R.id.basic_name));
        assertEquals("老孙", StaffTest.text(sp, R.id.tv_remark));
        ((EditText) sp.findViewById(R.id.tv_remark)).setText("孙姐");
        sp.findViewById(R.id.layout_other).performClick();
        waitFor(sp::isFinishing);
        assertEquals("孙姐", server.store().find("dealer", "dId", "2102").optString("dNameRemark"));
        // The still-open list picks up the new remark after the edit screen closes, so the row
        // text changes without reopening the list.
        waitFor(() -> StaffTest.names(lv).equals("白云汽配 海珠汽配 孙姐"));

        list.findViewById(R.id.search_key).performClick();
        StaffSearchActivity search = launch(nextStarted());
        ((EditText) search.findViewById(R.id.et_searchkey)).setText("白云");
        search.findViewById(R.id.layout_search).performClick();
        ListView found = search.findViewById(R.id.list_view_user_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("白云汽配", StaffTest.names(found));
        found.performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(BasicInformation.class.getName(), open.getComponent().getClassName());
        // type 2 is what this opening passes. With it, the asserts below expect the shop name
        // disabled and the remark field shown.
        assertEquals(2, open.getIntExtra("type", 0));
        BasicInformation info = launch(open);
        waitFor(() -> StaffTest.text(info, R.id.basic_net_name).equals("白云汽配"));
        assertFalse(info.findViewById(R.id.basic_net_name).isEnabled());
        assertTrue(info.findViewById(R.id.tv_remark).isShown());
        info.findViewById(R.id.layout_back).performClick();
        // No field was changed, so back finishes the screen at once.
        assertTrue("an unchanged profile closes without asking", info.isFinishing());
    }
}
