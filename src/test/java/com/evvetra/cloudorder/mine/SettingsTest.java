/*
 * Drives SetUpActivity's account actions end to end against the server: the phone change through
 * password confirmation and an SMS code, the refusal while the profile is under review, the
 * password change with its checks, log-out and cache clearing. Every flow that ends at the log-in
 * screen must also finish the MineMainActivity opened first. Logging in again with the new phone
 * or password shows the store really changed.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.ChangePhoneActivity;
import com.evvetra.cloudorder.business.mine.activity.ChangePhoneConfirmActivity;
import com.evvetra.cloudorder.business.mine.activity.ChangePwdActivity;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MineTestSupport {

    private static void assertOpens(Intent next, Class<?> cls) {
        // Only the target component's class name is compared.
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changePhoneThenLogInAgain() throws Exception {
        // Setting dModifyAuditStatus to 2 lets the phone change go ahead; with the seeded value it
        // is refused, as phoneChangeWaitsForTheReview shows.
        row("dealer", "dId", 2001).put("dModifyAuditStatus", 2);
        MineMainActivity main = main(4);
        SetUpActivity setUp = start(SetUpActivity.class);
        click(setUp, R.id.sep_up_changePhone);
        // The password confirmation screen comes before the new-number screen.
        Intent i = next(setUp);
        assertOpens(i, ChangePhoneConfirmActivity.class);
        ChangePhoneConfirmActivity confirm = start(i, ChangePhoneConfirmActivity.class);
        type(confirm, R.id.login_pwd, PASSWORD);
        click(confirm, R.id.next_step);
        i = next(confirm);
        assertOpens(i, ChangePhoneActivity.class);

        ChangePhoneActivity change = start(i, ChangePhoneActivity.class);
        type(change, R.id.new_phone, "13900000009");
        click(change, R.id.btn_code);
        // Waits for two things: the store holding a code for the new number, and the button
        // starting its countdown text.
        waitFor(() -> server.store().lastSmsCode("13900000009") != null && text(change, R.id.btn_code).startsWith("剩"));
        // Enters exactly the code the server stored for that number.
        type(change, R.id.et_code, server.store().lastSmsCode("13900000009"));
        click(change, R.id.next_step);
        assertOpens(next(change), LoginActivity.class);
        // The change finishes the main screen, updates userMobile for user 1001 and logs the user
        // out.
        assertTrue(main.isFinishing());
        assertEquals("13900000009", row("user", "userId", 1001).optString("userMobile"));
        assertFalse(MineHelper.isUserLogin());
        // Logging in with the new number reaches the main screen again.
        assertOpens(logIn("13900000009", PASSWORD), MineMainActivity.class);
    }

    @Test
    public void phoneChangeWaitsForTheReview() {
        main(4);
        SetUpActivity setUp = start(SetUpActivity.class);
        click(setUp, R.id.sep_up_changePhone);
        // Nothing changes the seeded audit status here, so the tap gives only the under-review
        // toast.
        waitForToast("资料正在审核，不能修改手机号！");
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        MineMainActivity main = main(4);
        ChangePwdActivity pwd = start(ChangePwdActivity.class);
        type(pwd, R.id.et_old_pass, "654321");
        click(pwd, R.id.btn_reset);
        // A wrong old password is refused with a toast, and the screen stays open for another try.
        waitForToast("旧密码输入错误");
        type(pwd, R.id.et_old_pass, PASSWORD);
        type(pwd, R.id.et_new_pass, "abc");
        click(pwd, R.id.btn_reset);
        // abc is refused as a new password; abc12345 entered twice is accepted.
        waitForToast("新密码格式不正确");
        type(pwd, R.id.et_new_pass, "abc12345");
        type(pwd, R.id.et_confirm_pass, "abc12345");
        click(pwd, R.id.btn_reset);
        // Success goes to log-in and finishes main, and the new password works.
        assertOpens(next(pwd), LoginActivity.class);
        assertTrue(main.isFinishing());
        assertOpens(logIn(PHONE, "abc12345"), MineMainActivity.class);
    }

    @Test
    public void logOutOpensLogInAndFinishesMain() {
        MineMainActivity main = main(4);
        SetUpActivity setUp = start(SetUpActivity.class);
        click(setUp, R.id.lay_out);
        assertOpens(next(setUp), LoginActivity.class);
        // Log-out finishes both screens, clears the login flag and leaves the stored user id as an
        // empty string.
        assertTrue(main.isFinishing());
        assertTrue(setUp.isFinishing());
        assertFalse(MineHelper.isUserLogin());
        assertEquals("", SPUtil.getString(Constants.SP_LOGIN_USERID));
    }

    @Test
    public void clearCacheEmptiesMessagesAndImages() throws Exception {
        main(4);
        // An unread message row and an image file are added; the clear must remove both.
        BaseDBHelper.getDatabase().execSQL("insert into message (id, userid, isread, deletestatus, messagetype) values ('9','1001','2','2','1')");
        // The image sits under cloudorder/cache on external storage, which MineTestSupport marks
        // as mounted.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "cloudorder/cache");
        dir.mkdirs();
        java.io.File img = new java.io.File(dir, "a.png");
        assertTrue(img.createNewFile());
        SetUpActivity setUp = start(SetUpActivity.class);
        click(setUp, R.id.set_up_clearCache);
        waitForToast("清除成功！");
        assertFalse(img.exists());
        // Counts every message row, not only this user's; try-with-resources closes the cursor.
        try (Cursor c = BaseDBHelper.getDatabase().rawQuery("select count(1) from message", null)) {
            c.moveToNext();
            assertEquals(0, c.getInt(0));
        }
    }
}
