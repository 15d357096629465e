/*
 * Exercises the receiver-address list and its edit screen against the stub server, checking both
 * the rows shown and the server rows they change. Before each test the launcher runs until the
 * local address table holds one row per server area, because the edit screen's region wheel reads
 * that table; then the dealer logs in. To edit, add or delete, a test clicks in the list, launches
 * the edit screen that click started by hand, and returns to the list with Screens.back. Rows are
 * identified by the seeded ids 8001 and 8002.
 */
package com.evvetra.cloudorder.cart;

import static com.evvetra.cloudorder.cart.Screens.back;
import static com.evvetra.cloudorder.cart.Screens.popup;
import static com.evvetra.cloudorder.cart.Screens.popupView;
import static com.evvetra.cloudorder.cart.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.widget.wheel.WheelView;
import com.evvetra.cloudorder.business.mall.activity.AddressActivity;
import com.evvetra.cloudorder.business.mine.activity.LauncherActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubserver.Store;

/** Receiver addresses (AddressActivity, AddressEditActivity), the region picked from the area table the start fills. */
public class AddressTest extends AppTestSupport {
    /**
     * The base class resets the server store before each test, and JUnit runs that step before
     * this class's own setup, so changes made here never reach the next test.
     */
    private Store store;

    @Before
    public void startAndLogIn() {
        store = server.store();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        int areas = store.table("area").size();
        // Waiting on the row count, not just on the launcher's route, makes sure the region wheel
        // has data before any edit screen opens.
        waitFor(() -> DatabaseUtils.queryNumEntries(BaseDBHelper.getDatabase(), "address") == areas);
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /**
     * Asks the adapter for a new view of row i, so row content can be read whether or not the
     * ListView has laid out its children.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Opens the edit screen the list started, fills what is given, picks a region (city wheel position) and saves. */
    private static void edit(Activity list, String name, String mobile, String street, int city) {
        // A click in the list must already have started the edit screen; nextStarted picks up that
        // intent, waiting for it if it has not arrived.
        Intent started = nextStarted();
        Activity e = launch(started);
        // A null name or mobile keeps the prefilled values, which is how an existing address is
        // edited without retyping them.
        if (name != null) ((EditText) e.findViewById(R.id.tv_trueName)).setText(name);
        if (mobile != null) ((EditText) e.findViewById(R.id.tv_mobile)).setText(mobile);
        ((EditText) e.findViewById(R.id.tv_areainfo)).setText(street);
        // Only the city wheel is moved, to position city; the other wheels keep what the popup
        // shows, and btn_choose confirms the choice.
        e.findViewById(R.id.tv_city).performClick();
        ((WheelView) popupView().findViewById(R.id.id_city)).setCurrentItem(city);
        popup(R.id.btn_choose);
        e.findViewById(R.id.tv_save).performClick();
        back(list, started, e);
    }

    /**
     * Returns the server row for that address id, or null once it has been deleted.
     */
    private JSONObject address(Object id) {
        return store.find("receiverAddress", "dOrderReceiverId", id);
    }

    @Test
    public void listMakeDefaultEditAddAndDeleteTheDefault() {
        Activity list = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressActivity.class));
        ListView lv = list.findViewById(R.id.lv_addr);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The edit labels are removed, so the comparison covers the first row's name, phone, full
        // address and default marker.
        assertEquals("张伟|13800000001|广东省广州市天河区天河路100号|默认地址|", texts(row(lv, 0)).replace("编辑|", ""));
        assertEquals("设为默认", text(row(lv, 1), R.id.tv_addr));

        // Making the second address the default moves it to the top; on the server the new default
        // then holds dIsDefault 2 and the old one holds 1.
        row(lv, 1).findViewById(R.id.layout_default).performClick();
        waitFor(() -> text(row(lv, 0), R.id.tv_name).equals("刘洋"));
        assertEquals(2, address(8002).optInt("dIsDefault"));
        assertEquals(1, address(8001).optInt("dIsDefault"));

        // After the reorder, row 1 is the former default, 8001; changing its street and choosing
        // city position 1 also changes the region code stored in dExt1.
        row(lv, 1).findViewById(R.id.layout_edit).performClick();
        edit(list, null, null, "天河路200号", 1);
        waitFor(() -> text(row(lv, 1), R.id.tv_addrinfo).equals("广东省深圳市福田区天河路200号"));
        assertEquals("440304", address(8001).optString("dExt1"));

        // The new address becomes a third row, and its dIsDefault of 1 shows that adding one does
        // not take the default from the current holder.
        list.findViewById(R.id.btn_add).performClick();
        edit(list, "陈静", "13900000022", "中山五路1号", 0);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        JSONObject added = store.find("receiverAddress", "dReceiverName", "陈静");
        assertEquals("广州市", added.optString("dReceiverCity"));
        assertEquals(1, added.optInt("dIsDefault"));

        // Row 0 is the current default, 8002; deleting it through its edit screen and the
        // confirmation popup leaves two rows, and the server makes 8001 the default.
        row(lv, 0).findViewById(R.id.layout_edit).performClick();
        Intent started = nextStarted();
        Activity e = launch(started);
        e.findViewById(R.id.tv_delete).performClick();
        popup(R.id.confirm_sure);
        back(list, started, e);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertNull(address(8002));
        assertEquals("默认地址", text(row(lv, 0), R.id.tv_addr));
        assertEquals(2, address(8001).optInt("dIsDefault"));
    }

    @Test
    public void theFirstAddressBecomesTheDefault() {
        // With the server's table emptied before the list opens, the added address is the only one
        // and is shown as the default.
        store.table("receiverAddress").clear();
        Activity list = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressActivity.class));
        ListView lv = list.findViewById(R.id.lv_addr);
        list.findViewById(R.id.btn_add).performClick();
        edit(list, "陈静", "13900000022", "中山五路1号", 0);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("默认地址", text(row(lv, 0), R.id.tv_addr));
    }
}
