/*
 * Checks the profile screens against dealer rows in the store. BasicInformation shows the
 * logged-in dealer's own details and saves the edited ones. ServiceProviderActivity shows a
 * sub-dealer read-only except for the remark, which it saves. Rows are changed before logIn, so
 * the screens read the changed values.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.AutoWrapView;
import com.evvetra.cloudorder.business.mine.activity.BasicInformation;
import com.evvetra.cloudorder.business.mine.activity.ServiceProviderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MineTestSupport {

    @Test
    public void ownProfileIsShownAndSavedOnTheServer() throws Exception {
        // Gives the dealer three area ids and a business range with a trailing comma before the
        // screen loads.
        row("dealer", "dId", 2001).put("dealerAreaIds", "440000,440100,440106").put("dBusinessRange", "轮胎,");
        logIn(PHONE, PASSWORD);
        BasicInformation info = start(BasicInformation.class);
        // The address and the four main_categories children arrive in replies, so both are waited
        // for.
        waitFor(() -> text(info, R.id.basic_addr_name).length() > 0
                && ((AutoWrapView) info.findViewById(R.id.main_categories)).getChildCount() == 4);
        assertEquals(PHONE, text(info, R.id.basic_phone));
        assertEquals("张伟", text(info, R.id.basic_name));
        assertEquals("天河汽配", text(info, R.id.basic_net_name));
        assertEquals("广东省广州市天河区", text(info, R.id.basic_addr_name));
        // The area section lists the province followed by the city in parentheses.
        assertTrue(texts(info.findViewById(R.id.basic_message_area)).contains("广东省 (广州市)"));

        type(info, R.id.basic_name, "张小伟");
        type(info, R.id.door_header, "A-12");
        // layout_other saves, and the screen finishes only after that, so the row is read again
        // once isFinishing holds.
        click(info, R.id.layout_other);
        waitFor(info::isFinishing);
        JSONObject dealer = row("dealer", "dId", 2001);
        assertEquals("张小伟", dealer.optString("dContactName"));
        assertEquals("A-12", dealer.optString("dStoreNo"));
        // The business range is sent back unchanged as it was loaded, trailing comma included.
        assertEquals("轮胎,", dealer.optString("dBusinessRange"));
    }

    @Test
    public void subDealerIsShownReadOnlyWithItsRemark() throws Exception {
        // The remark is set on dealer row 2002, which the screen opened for user 1002 is expected
        // to show.
        row("dealer", "dId", 2002).put("dNameRemark", "海珠店");
        logIn(PHONE, PASSWORD);
        Bundle b = new Bundle();
        b.putString("userId", "1002");
        ServiceProviderActivity sp = start(new Intent().putExtras(b), ServiceProviderActivity.class);
        waitFor(() -> "海珠店".equals(text(sp, R.id.tv_remark)));
        assertEquals("13800000002", text(sp, R.id.basic_phone));
        assertEquals("海珠汽配", text(sp, R.id.basic_net_name));
        // For a sub-dealer the send_scope section is hidden.
        assertEquals(View.GONE, sp.findViewById(R.id.send_scope).getVisibility());

        type(sp, R.id.tv_remark, "海珠一店");
        click(sp, R.id.layout_other);
        waitFor(sp::isFinishing);
        // Only the remark field is editable here, and saving writes it to row 2002.
        assertEquals("海珠一店", row("dealer", "dId", 2002).optString("dNameRemark"));
    }
}
