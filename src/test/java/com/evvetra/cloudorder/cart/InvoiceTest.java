/*
 * Drives the invoice screen directly, opened with a type extra, and checks both the result it
 * returns and the invoice row stored on the server. Each flow picks a kind, fills fields, taps
 * confirm and waits for the activity to finish. The result intent then carries the kind, a title
 * and the invoice id used to find the server row. The VAT flow also reopens the screen to see the
 * saved details loaded back into the form.
 */
package com.evvetra.cloudorder.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mall.activity.InvoiceActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Invoices (InvoiceActivity): none, common or VAT, saved on the server and returned to the order. */
public class InvoiceTest extends AppTestSupport {

    @Before
    public void login() {
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void vatInvoiceIsSavedReturnedAndPrefilledNextTime() throws Exception {
        // The screen opens with type 0, and clicking ll_add_invoice brings up the VAT fields
        // filled in below.
        Activity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 0)).setup().get();
        a.findViewById(R.id.ll_add_invoice).performClick();
        // Confirming with every field blank must keep the screen open, so the later finish shows
        // that the filled form passed the check.
        a.findViewById(R.id.tv_sure).performClick();
        assertFalse("an empty VAT form is refused", a.isFinishing());
        type(a, R.id.et_invoice_bank, "工商银行天河支行");
        type(a, R.id.et_invoice_account, "6222000011112222");
        type(a, R.id.et_invoice_commpany, "广州天河汽配商行");
        type(a, R.id.et_invoice_addr, "天河路100号");
        type(a, R.id.et_invoice_tax, "91440101MA5ABCDE1X");
        a.findViewById(R.id.tv_sure).performClick();
        // The screen finishes asynchronously; once it has, the saved row must already be in the
        // store.
        waitFor(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // VAT comes back as kind 2, the same value used as the type extra when the screen is
        // reopened below.
        assertEquals(2, result.getIntExtra("type", -1));
        assertEquals("广州天河汽配商行", result.getStringExtra("title"));
        JSONObject saved = server.store().find("invoice", "dOrderInvoiceId", result.getStringExtra("invoiceId"));
        assertEquals("91440101MA5ABCDE1X", saved.getString("dInvoiceNo"));
        assertEquals("1001", saved.getString("dUserId"));

        // Opened with type 2, the screen loads the dealer's saved VAT details; the bank field
        // filling in shows the load is done.
        Activity again = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 2)).setup().get();
        EditText bank = again.findViewById(R.id.et_invoice_bank);
        waitFor(() -> bank.getText().length() > 0);
        assertEquals("工商银行天河支行", bank.getText().toString());
    }

    @Test
    public void noInvoiceAndCommonInvoice() throws Exception {
        // Choosing no invoice still creates a server row, of kind 3, while the caller receives
        // type 0.
        Activity none = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 1)).setup().get();
        none.findViewById(R.id.ll_no_invoice).performClick();
        none.findViewById(R.id.tv_sure).performClick();
        waitFor(none::isFinishing);
        assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("type", -1));
        assertEquals(3, server.store().find("invoice", "dOrderInvoiceId", shadowOf(none).getResultIntent().getStringExtra("invoiceId")).getInt("dInvoiceKind"));

        // A common invoice needs only the title; no other field is filled before confirming.
        Activity common = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("type", 1)).setup().get();
        type(common, R.id.et_invoice_title, "广州天河汽配商行");
        common.findViewById(R.id.tv_sure).performClick();
        waitFor(common::isFinishing);
        assertEquals("广州天河汽配商行", shadowOf(common).getResultIntent().getStringExtra("title"));
    }
}
