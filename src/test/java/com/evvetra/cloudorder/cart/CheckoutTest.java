package com.evvetra.cloudorder.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.ConfirmRemitActivity;
import com.evvetra.cloudorder.business.mall.activity.InvoiceActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** Invoices (InvoiceActivity) and the remittance screen (ConfirmRemitActivity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = CartSupport.start();
        server.store().reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void vatInvoiceIsSavedReturnedAndPrefilledNextTime() throws Exception {
        Activity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 0)).setup().get();
        a.findViewById(R.id.ll_add_invoice).performClick();
        a.findViewById(R.id.tv_sure).performClick();
        assertFalse("an empty VAT form is refused", a.isFinishing());
        type(a, R.id.et_invoice_bank, "工商银行天河支行");
        type(a, R.id.et_invoice_account, "6222000011112222");
        type(a, R.id.et_invoice_commpany, "广州天河汽配商行");
        type(a, R.id.et_invoice_addr, "天河路100号");
        type(a, R.id.et_invoice_tax, "91440101MA5ABCDE1X");
        a.findViewById(R.id.tv_sure).performClick();
        CartSupport.waitFor(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, result.getIntExtra("type", -1));
        assertEquals("广州天河汽配商行", result.getStringExtra("title"));
        JSONObject saved = server.store().find("invoice", "dOrderInvoiceId", result.getStringExtra("invoiceId"));
        assertEquals("91440101MA5ABCDE1X", saved.getString("dInvoiceNo"));
        assertEquals("1001", saved.getString("dUserId"));

        Activity again = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 2)).setup().get();
        EditText bank = again.findViewById(R.id.et_invoice_bank);
        CartSupport.waitFor(() -> bank.getText().length() > 0);
        assertEquals("工商银行天河支行", bank.getText().toString());
    }

    @Test
    public void noInvoiceAndCommonInvoice() throws Exception {
        Activity none = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 1)).setup().get();
        none.findViewById(R.id.ll_no_invoice).performClick();
        none.findViewById(R.id.tv_sure).performClick();
        CartSupport.waitFor(none::isFinishing);
        assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("type", -1));
        assertEquals(3, server.store().find("invoice", "dOrderInvoiceId", shadowOf(none).getResultIntent().getStringExtra("invoiceId")).getInt("dInvoiceKind"));

        Activity common = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 1)).setup().get();
        type(common, R.id.et_invoice_title, "广州天河汽配商行");
        common.findViewById(R.id.tv_sure).performClick();
        CartSupport.waitFor(common::isFinishing);
        assertEquals("广州天河汽配商行", shadowOf(common).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void remittanceShowsTheStoreAccountAndSendsTheCodeAgain() throws Exception {
        server.store().table("order").add(new JSONObject().put("dOrderId", 9901).put("dUserId", "1001")
                .put("dOrderStatus", 20).put("dPayStatus", 1).put("dPayType", 3));
        ActivityController<ConfirmRemitActivity> c = Robolectric.buildActivity(ConfirmRemitActivity.class,
                new Intent().putExtra("orderId", "9901")).setup();
        Activity a = c.get();
        TextView bank = a.findViewById(R.id.tv_bank_name);
        CartSupport.waitFor(() -> bank.getText().length() > 0);
        assertEquals("中国工商银行广州天河支行", bank.getText().toString());
        assertEquals("3602 0000 0920 0012 345", ((TextView) a.findViewById(R.id.tv_bank_account)).getText().toString());
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.tv_remit_phone)).getText().toString());
        TextView code = a.findViewById(R.id.tv_verify_code);
        code.performClick();
        CartSupport.waitFor(() -> code.getText().toString().startsWith("剩"));
        assertFalse(code.isClickable());
        assertTrue(server.store().lastSmsCode("13800000001") != null);
    }
}
