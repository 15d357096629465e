/*
 * Covers the dealer's staff screens: the A–Z staff list and a name search that opens the edit
 * screen. It also adds a member with a gallery photo and a sex chosen from a popup, toggles one
 * member's switch, deletes another, and has a staff user edit their own profile from the mine tab.
 * names and text read adapter rows and an activity's text views, and DealerTest reuses both. After
 * each save the server store is checked, with a wait wherever the write lands later.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffListActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSearchActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The dealer's staff — the A–Z list, search by name, add with photo, edit, delete; a staff user's own profile. */
public class StaffTest extends StaffTestBase {

    /**
     * Builds each row's view from the adapter rather than reading the shown children, so rows off
     * screen are included. Names are joined by single spaces, and an empty list gives an empty
     * string.
     */
    static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_staff_name)).getText()).append(' ');
        return sb.toString().trim();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStaffAtoZAndSearchesByName() {
        StaffListActivity list = fromMineTab(R.id.staff);
        ListView lv = list.findViewById(R.id.list_view_user_list);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        // The names run by their pinyin initials A, C, L, W, Z.
        assertEquals("安然 陈静 刘洋 王芳 赵磊", names(lv));
        assertEquals("门店员工总数（5人)", text(list, R.id.staff_num));
        // The first row, 安然, shows as stopped; the edit test below clicks that member's checked
        // switch.
        assertEquals("已停用", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_staff_info)).getText().toString());

        list.findViewById(R.id.search_key).performClick();
        StaffSearchActivity search = launch(nextStarted());
        ((EditText) search.findViewById(R.id.et_searchkey)).setText("王");
        search.findViewById(R.id.layout_search).performClick();
        ListView found = search.findViewById(R.id.list_view_user_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("王芳", names(found));
        found.performItemClick(null, 0, 0);
        Intent edit = nextStarted();
        assertEquals(StaffEditActivity.class.getName(), edit.getComponent().getClassName());
        // 1104 is the id of the single match 王芳, passed as a string extra.
        assertEquals("1104", edit.getStringExtra("userId"));
    }

    @Test
    public void addsStaffWithPhotoAndTheListReloads() throws Exception {
        StaffListActivity list = open(StaffListActivity.class, "type", 1);
        ListView lv = list.findViewById(R.id.list_view_user_list);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        list.findViewById(R.id.iv_other).performClick();
        StaffEditActivity add = launch(nextStarted());
        assertEquals("新增门店员工", text(add, R.id.title_txt));
        pickFromGallery(add, add.findViewById(R.id.staff_pic));
        ((EditText) add.findViewById(R.id.staff_name)).setText("白雪");
        ((EditText) add.findViewById(R.id.staff_phone)).setText("13900001199");
        add.findViewById(R.id.staff_sex).performClick();
        popupClick(R.id.tv_female);
        add.findViewById(R.id.staff_add_save).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 6);
        // 白雪 sorts between 安然 and 陈静, so the new member is placed by initial rather than appended.
        assertEquals("安然 白雪 陈静 刘洋 王芳 赵磊", names(lv));
        JSONObject u = server.store().find("user", "userMobile", "13900001199");
        // Picking the female option stores userSex 2, and userPid ties the new member to dealer
        // 2001.
        assertEquals("2", u.getString("userSex"));
        assertEquals("2001", u.getString("userPid"));
        assertTrue(server.store().file(u.getString("userImgId")) != null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void editsThenDeletesAStaffMember() {
        StaffListActivity list = open(StaffListActivity.class, "type", 1);
        ListView lv = list.findViewById(R.id.list_view_user_list);
        waitFor(() -> lv.getAdapter().getCount() == 5);
        lv.performItemClick(null, 0, 0);
        StaffEditActivity edit = launch(nextStarted());
        waitFor(() -> text(edit, R.id.staff_name).equals("安然"));
        ToggleButton stop = edit.findViewById(R.id.toggle_button);
        assertTrue(stop.isChecked());
        stop.performClick();
        edit.findViewById(R.id.staff_add_save).performClick();
        waitFor(edit::isFinishing);
        // Clicking the checked switch and saving stores userStatus 1 for 1103, the record shown as
        // 安然.
        assertEquals("1", server.store().find("user", "userId", "1103").optString("userStatus"));

        lv.performItemClick(null, 2, 0);
        StaffEditActivity del = launch(nextStarted());
        waitFor(() -> text(del, R.id.staff_name).equals("刘洋"));
        // Opened for an existing member, the cancel button reads 删除 and deletes after the popup is
        // confirmed.
        assertEquals("删除", text(del, R.id.staff_add_cancel));
        del.findViewById(R.id.staff_add_cancel).performClick();
        popupClick(R.id.confirm_sure);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertNull(server.store().find("user", "userId", "1102"));
        assertEquals("安然 陈静 王芳 赵磊", names(lv));
    }

    @Test
    public void staffUserEditsOwnProfile() {
        // The returned screen replaces main for the next step, and the user type stored for this
        // account is 3.
        main = logIn("13800000004", DEALER_PASSWORD);
        assertEquals(3, SPUtil.getInt(Constants.SP_USER_TYPE, 0));
        StaffEditActivity me = fromMineTab(R.id.rl_mine_center);
        waitFor(() -> text(me, R.id.staff_name).equals("赵磊"));
        assertEquals("基本信息", text(me, R.id.title_txt));
        assertEquals("13800000004", text(me, R.id.staff_phone));
        ((EditText) me.findViewById(R.id.staff_name)).setText("赵磊磊");
        // The own-profile screen saves through staff_add_save_1, not the staff_add_save button the
        // dealer's add and edit use.
        me.findViewById(R.id.staff_add_save_1).performClick();
        waitFor(me::isFinishing);
        assertEquals("赵磊磊", server.store().find("user", "userId", "1004").optString("userTrueName"));
    }
}
