/*
 * Walks the online payment of order 5001 from PayOnlineActivity to the result screen, first with
 * the default Alipay answer and then with the PaidPayTask shadow answering paid, and checks the
 * remittance screen for order 5002. Every test logs in as the dealer before it runs. open()
 * launches a screen for an order and waits until that order's number, read from the server store,
 * is on screen, so later checks only see loaded data. pay() is shared by both payment tests and
 * returns the result screen built from the intent that the pay button started.
 */
package com.evvetra.cloudorder.cart;

import static com.evvetra.cloudorder.cart.Screens.popup;
import static com.evvetra.cloudorder.cart.Screens.popupView;
import static com.evvetra.cloudorder.cart.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.ConfirmRemitActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderDetailActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderSubmitActivity;
import com.evvetra.cloudorder.business.mall.activity.PayOnlineActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Paying online (PayOnlineActivity, DoAlipay), the result screen (OrderSubmitActivity) and remittance (ConfirmRemitActivity). */
public class PaymentTest extends AppTestSupport {

    @Before
    public void login() {
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /**
     * The order id goes into the intent as a string, but the store is searched by its integer
     * value, so a non-numeric id throws here. The wait for tv_order_id to match dOrderNo is what
     * shows the screen's asynchronous load has finished.
     */
    private Activity open(Class<?> screen, String orderId) {
        Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", orderId));
        String no = server.store().find("order", "dOrderId", Integer.parseInt(orderId)).optString("dOrderNo");
        waitFor(() -> text(a, R.id.tv_order_id).equals(no));
        return a;
    }

    /**
     * Before paying it checks the amount and the order time. The started intent must name
     * OrderSubmitActivity with payment set to 1. Started intents are only recorded, so the result
     * screen is launched from that intent by hand.
     */
    private Activity pay() {
        Activity pay = open(PayOnlineActivity.class, "5001");
        assertEquals("￥424", text(pay, R.id.tv_order_money));
        assertEquals("2026-10-20 09:30:00", text(pay, R.id.tv_order_time));
        pay.findViewById(R.id.tv_submit).performClick();
        Intent result = nextStarted();
        assertEquals(OrderSubmitActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("payment", 0));
        return launch(result);
    }

    @Test
    public void theStandInLeavesTheOrderUnpaidToPayAgainOrLeave() throws Exception {
        Activity result = pay();
        // Without the shadow the result screen shows failure, and the stored order keeps
        // dPayStatus 1.
        waitFor(() -> text(result, R.id.tv_title).equals("支付失败"));
        assertEquals(1, server.store().find("order", "dOrderId", 5001).getInt("dPayStatus"));
        assertEquals("继续支付", text(result, R.id.tv_look_order));
        result.findViewById(R.id.tv_look_order).performClick();
        Intent again = nextStarted();
        assertEquals(PayOnlineActivity.class.getName(), again.getComponent().getClassName());
        // The recorded intent is not launched; a fresh pay screen for the same order is opened
        // instead, so its back-button popup can be tested.
        Activity pay = open(PayOnlineActivity.class, "5001");
        pay.findViewById(R.id.layout_back).performClick();
        assertEquals("好不容易挑好的商品，确定要放弃吗？", text(popupView(), R.id.confirm_text));
        // On this popup the confirm button keeps the user on the pay screen, which is why the
        // activity is not finishing. The cancel button further down is the one that leaves for the
        // order detail.
        popup(R.id.confirm_sure);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.layout_back).performClick();
        popup(R.id.confirm_cancel);
        assertEquals(OrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aPaidAnswerShowsSuccessTheOrderAndHome() {
        Activity result = pay();
        waitFor(() -> text(result, R.id.tv_title).equals("支付成功"));
        assertEquals("2026-10-20 09:30:00", text(result, R.id.tv_order_time));
        result.findViewById(R.id.tv_look_order).performClick();
        Intent order = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("5001", order.getStringExtra("orderId"));
        Activity placed = open(OrderSubmitActivity.class, "5002"); // a remittance order just placed
        assertEquals("下单成功", text(placed, R.id.tv_title));
        placed.findViewById(R.id.tv_return).performClick();
        Intent home = nextStarted();
        assertEquals(MineMainActivity.class.getName(), home.getComponent().getClassName());
        // -1 is used as the default so that a missing extra cannot pass for home tab 0.
        assertEquals(0, home.getIntExtra("fragmentIndex", -1));
    }

    @Test
    public void remittanceShowsTheStoreAccountAndSendsTheCodeAgain() {
        Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), ConfirmRemitActivity.class).putExtra("orderId", "5002"));
        // The bank fields fill in only after the order loads, so the test waits for a non-empty
        // bank name before it reads them.
        waitFor(() -> text(a, R.id.tv_bank_name).length() > 0);
        assertEquals("中国工商银行广州天河支行", text(a, R.id.tv_bank_name));
        assertEquals("3602 0000 0920 0012 345", text(a, R.id.tv_bank_account));
        assertEquals("13800000001", text(a, R.id.tv_remit_phone));
        TextView code = a.findViewById(R.id.tv_verify_code);
        code.performClick();
        // After the tap the button shows a countdown starting with "剩" and can no longer be
        // clicked, and the server has stored a code for the remittance phone.
        waitFor(() -> code.getText().toString().startsWith("剩"));
        assertFalse(code.isClickable());
        assertNotNull(server.store().lastSmsCode("13800000001"));
    }
}
