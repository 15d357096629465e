// Part of the stand-in for the app's back-end server (stubs/server), not the real server.
package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * The operations, keyed by "sid|optCode" for the RPC endpoints and by optCode alone for the PLAIN login servlets.
 * Area classes stubserver.ops.&lt;Name&gt;Ops each have {@code public static void register(Registry r)}.
 */
public final class Registry {
    /** The area classes loaded by {@link #standard()}, in this order; absent ones are skipped. */
    public static final String[] AREAS = {"UserOps", "DealerOps", "StaffOps", "AreaOps", "ConfigOps", "GoodsOps",
            "CartOps", "AddressOps", "CheckoutOps", "OrderOps", "RefundOps", "MessageOps", "DistributeOps", "SuggestOps",
            "FavOps", "CouponOps", "WeixinOps", "ProfileOps"};

    private final Map<String, Op> ops = new HashMap<>();
    private final Map<String, Op> plainOps = new HashMap<>();

    /** An RPC operation (POST /control/BusinessServlet or /). optCode "" for the one op routed on sid alone. */
    public synchronized Registry add(String sid, String optCode, Op op) {
        if (ops.putIfAbsent(sid + "|" + optCode, op) != null)
            throw new IllegalStateException("operation registered twice: " + sid + "/" + optCode);
        return this;
    }

    /** A PLAIN operation (POST /control/BusinessLoginServlet, /servlet/WxShopLoginServlet), routed on optCode. */
    public synchronized Registry plain(String optCode, Op op) {
        if (plainOps.putIfAbsent(optCode, op) != null)
            throw new IllegalStateException("plain operation registered twice: " + optCode);
        return this;
    }

    public synchronized Op find(String sid, String optCode) {
        return ops.get(sid + "|" + optCode);
    }

    public synchronized Op findPlain(String optCode) {
        return plainOps.get(optCode);
    }

    /** A registry filled by every area class of {@link #AREAS} that exists on the class path. */
    public static Registry standard() {
        Registry r = new Registry();
        for (String name : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver.ops." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                c.getMethod("register", Registry.class).invoke(null, r);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + name, e.getCause() != null ? e.getCause() : e);
            }
        }
        return r;
    }
}
