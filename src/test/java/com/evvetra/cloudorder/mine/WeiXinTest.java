/*
 * Drives the WeChat bind and unbind screens under Robolectric against the test server's store.
 * Both tests go through the same SMS-code check in verify. Both then wait, through notInstalled,
 * for the popup that appears when WeChat is absent. unbindTheShownAccount walks from the mine tab
 * to the detail screen and then to the unbind screen. It checks that the stored open id is empty
 * and that a refresh broadcast makes the tab read 未绑定. bindChecksTheCodeThenAsksWeChat empties the
 * weixin table, logs in, and opens the bind screen directly.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.activity.BindWeiXinActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.WeiXinDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiXinTest extends MineTestSupport {

    /** Asks for the SMS code, tries a wrong one (refused), then types the code sent and taps next. */
    private static void verify(BindWeiXinActivity bind) {
        click(bind, R.id.btn_code);
        // The button text starting with 剩 is the sign that the countdown began. Only after that is
        // the server's last code for PHONE read.
        waitFor(() -> text(bind, R.id.btn_code).startsWith("剩"));
        String code = server.store().lastSmsCode(PHONE);
        // The wrong code must differ from the real one. If the sent code is 000000 the test types
        // 111111, otherwise 000000, so the refusal toast is always due.
        type(bind, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        click(bind, R.id.tv_next_step);
        waitForToast("验证码错误");
        type(bind, R.id.et_code, code);
        click(bind, R.id.tv_next_step);
    }

    private static String notInstalled() {
        PopupWindow[] p = new PopupWindow[1];
        // The one-slot array lets the lambda keep the popup it found, because a lambda can only
        // capture effectively final locals. The popup must also be showing, not merely exist.
        waitFor(() -> (p[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && p[0].isShowing());
        return texts(p[0].getContentView());
    }

    @Test
    public void unbindTheShownAccount() {
        MineMainActivity main = main(4);
        View tab = MineTabTest.mineTab(main);
        waitFor(() -> "张伟".equals(text(tab, R.id.tv_weixin)));
        tab.findViewById(R.id.weixin_layout).performClick();
        WeiXinDetailActivity detail = start(next(main), WeiXinDetailActivity.class);
        waitFor(() -> "张伟".equals(text(detail, R.id.tv_name)));
        click(detail, R.id.tv_unbind);
        Intent i = next(detail);
        // Extra type 1 picks the unbind path, which the title 解绑验证 then confirms.
        assertEquals(1, i.getIntExtra("type", 0));

        BindWeiXinActivity unbind = start(i, BindWeiXinActivity.class);
        assertEquals("解绑验证", text(unbind, R.id.title_txt));
        verify(unbind);
        // then WeChat's authorisation would start: the stand-in has no WeChat installed
        assertNotNull(notInstalled());
        // The stored open id of user 1001 is expected to be empty once the code is accepted, even
        // though WeChat never ran.
        assertEquals("", row("weixin", "userId", 1001).optString("userWxOpenId"));
        // The tab is only expected to read 未绑定 after this refresh broadcast.
        main.sendBroadcast(new Intent("com.evvetra.business.weixin.refresh"));
        waitFor(() -> "未绑定".equals(text(tab, R.id.tv_weixin)));
    }

    @Test
    public void bindChecksTheCodeThenAsksWeChat() {
        // An empty weixin table leaves the user with no binding, so isGrand 0 opens the screen in
        // bind mode.
        server.store().table("weixin").clear();
        logIn(PHONE, PASSWORD);
        BindWeiXinActivity bind = start(new Intent().putExtra("isGrand", 0), BindWeiXinActivity.class);
        assertEquals(PHONE, text(bind, R.id.tv_phone));
        verify(bind);
        String dialog = notInstalled();
        assertEquals(true, dialog.contains("您尚未安装微信"));
    }
}
