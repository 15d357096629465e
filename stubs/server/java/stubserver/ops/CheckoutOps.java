// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver.ops;

import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call;
import stubserver.Registry;

/**
 * What an order needs besides goods: invoices (table "invoice": dOrderInvoiceId, dUserId, dInvoiceKind 1 common /
 * 2 VAT / 3 none, dInvoiceInfo = title, dInvoiceBank, dInvoiceBankNum, dInvoiceCompany, dInvoiceCompanyAddress,
 * dInvoiceNo = tax number, dInvoiceTime), the store's rules (table "orderRule": orderRuleId, ruleValue1..3; rule 19 =
 * the remittance account: ruleValue1 bank address, ruleValue2 bank name, ruleValue3 account), Alipay's order string
 * for an unpaid online order, and the remittance SMS code (sent nowhere, kept by the store).
 */
public final class CheckoutOps {
    private CheckoutOps() {}

    private static final String[] INVOICE = {"dInvoiceInfo", "dInvoiceBank", "dInvoiceBankNum", "dInvoiceCompany",
            "dInvoiceCompanyAddress", "dInvoiceNo"};

    public static void register(Registry r) {
        r.add("dealer.order.service", "insertDealerOrderInvoice", CheckoutOps::insertInvoice);
        r.add("dealer.order.service", "queryDealerOrderInvoiceList", CheckoutOps::invoices);
        r.add("auto.frame.base", "queryStoreOrderRuleById", CheckoutOps::rule);
        r.add("dealer.pay.service", "alipayAppPrepare", CheckoutOps::alipayPrepare);
        r.add("dealer.order.service", "sendRemitSmsCodeAgain", CheckoutOps::remitSms);
    }

    private static String user(Call c) {
        return c.str("dUserId", c.userId());
    }

    /** Keeps the invoice (kind 1 needs the title, kind 2 the five VAT fields); data = its id. */
    static JSONObject insertInvoice(Call c) throws Exception {
        int kind = c.num("dInvoiceKind", 3);
        if (kind == 1 && c.str("dInvoiceInfo").isEmpty()) return Call.fail(-1, "发票抬头不能为空");
        if (kind == 2) for (String k : INVOICE) if (!k.equals("dInvoiceInfo") && c.str(k).isEmpty()) return Call.fail(-1, "增值税发票信息不完整");
        JSONObject inv = new JSONObject().put("dUserId", user(c)).put("dInvoiceKind", kind < 1 || kind > 3 ? 3 : kind)
                .put("dInvoiceTime", System.currentTimeMillis());
        for (String k : INVOICE) inv.put(k, kind == 3 ? "" : c.str(k));
        c.store.insert("invoice", "dOrderInvoiceId", inv);
        return Call.ok(Call.text(inv.opt("dOrderInvoiceId")));
    }

    /** The user's invoices of a kind, newest first. */
    static JSONObject invoices(Call c) {
        List<JSONObject> rows = c.store.findAll("invoice", "dUserId", user(c));
        JSONArray data = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--)
            if (c.str("dInvoiceKind").isEmpty() || c.str("dInvoiceKind").equals(Call.text(rows.get(i).opt("dInvoiceKind"))))
                data.put(Call.copy(rows.get(i)));
        return Call.ok(data);
    }

    static JSONObject rule(Call c) {
        JSONObject rule = c.store.find("orderRule", "orderRuleId", c.str("orderRuleId"));
        return rule == null ? Call.fail(-1, "规则不存在") : Call.ok(Call.copy(rule));
    }

    private static JSONObject order(Call c, String user) {
        JSONObject o = c.store.find("order", "dOrderId", c.str("dOrderId"));
        return o != null && Call.text(o.opt("dUserId")).equals(user) ? o : null;
    }

    /** data = the order string handed to Alipay, for the user's own unpaid online order awaiting payment. */
    static JSONObject alipayPrepare(Call c) {
        JSONObject o = order(c, c.userId());
        if (o == null) return Call.fail(-1, "订单不存在");
        if (Call.toInt(o.opt("dOrderStatus"), 0) != 10 || Call.toInt(o.opt("dPayStatus"), 0) != 1)
            return Call.fail(-1, "该订单不是待付款订单");
        return Call.ok(String.format(Locale.ROOT, "out_trade_no=\"%s\"&subject=\"订单%s\"&total_fee=\"%s\"&service=\"mobile.securitypay.pay\"",
                Call.text(o.opt("dOrderNo")), Call.text(o.opt("dOrderNo")), Call.text(o.opt("dOrderNeedPrice"))));
    }

    /** A new remittance code to the user's mobile, for the user's own unpaid remittance order. */
    static JSONObject remitSms(Call c) {
        String user = user(c);
        JSONObject o = order(c, user);
        if (o == null) return Call.fail(-1, "订单不存在");
        if (Call.toInt(o.opt("dPayType"), 0) != 3 || Call.toInt(o.opt("dPayStatus"), 0) != 1)
            return Call.fail(-1, "该订单无需汇款");
        JSONObject u = c.store.find("user", "userId", user);
        c.store.issueSmsCode(Call.text(u == null ? "" : u.opt("userMobile")), "remit" + Call.text(o.opt("dOrderId")));
        return Call.ok();
    }
}
