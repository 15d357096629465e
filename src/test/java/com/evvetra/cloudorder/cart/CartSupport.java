package com.evvetra.cloudorder.cart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import java.util.function.BooleanSupplier;
import stubserver.StubServer;

/** The replacement server (started once), the seeded dealer logged in, and waiting for the app's requests. */
final class CartSupport {
    static StubServer server;

    static StubServer start() {
        if (server == null) server = StubServer.start(0);
        System.setProperty("cloudorder.server", server.baseUrl());
        SPUtil.putString(Constants.SP_LOGIN_USERID, "1001");
        SPUtil.putString(Constants.SP_DEALER_DID, "2001");
        SPUtil.putString(Constants.SP_LOGIN_USERNAME, "13800000001");
        return server;
    }

    /** Until seed/goods.json (the mall area's) is on this branch: the goods and SKUs the cart seed names. */
    static void goods(stubserver.Store store) throws Exception {
        if (store.find("goods", "goodsId", 3001) != null) return;
        String[] goods = {"{goodsId:3001,goodsName:'驰远全合成机油 5W-30',goodsMainPhotoId:6001,inventory:480,goodsIdStatus:2,dsStatus:2}",
                "{goodsId:3004,goodsName:'固力轿车轮胎 205/55R16',goodsMainPhotoId:6007,inventory:64,goodsIdStatus:2,dsStatus:2}",
                "{goodsId:3006,goodsName:'明光免维护蓄电池 60Ah',goodsMainPhotoId:6010,inventory:90,goodsIdStatus:2,dsStatus:2}",
                "{goodsId:3009,goodsName:'驰远老款机油 15W-40',goodsMainPhotoId:6014,inventory:40,goodsIdStatus:3,dsStatus:4}"};
        String[] skus = {"{dskId:4001,goodsId:3001,dskSku:'CY5W30L1',dskSalePrice:78.0,dskExt2:1,dskStatus:2,specValStr:'1L 单瓶'}",
                "{dskId:4002,goodsId:3001,dskSku:'CY5W30L4',dskSalePrice:268.0,dskExt2:4,dskStatus:2,specValStr:'4L 4瓶/箱'}",
                "{dskId:4005,goodsId:3004,dskSku:'GL2055516',dskSalePrice:420.0,dskExt2:1,dskStatus:2,specValStr:'单条'}",
                "{dskId:4008,goodsId:3006,dskSku:'MG60AH',dskSalePrice:380.0,dskExt2:1,dskStatus:2,specValStr:'60Ah'}",
                "{dskId:4012,goodsId:3009,dskSku:'CY15W40L4',dskSalePrice:120.0,dskExt2:4,dskStatus:2,specValStr:'4L'}"};
        for (String g : goods) store.table("goods").add(new org.json.JSONObject(g));
        for (String k : skus) store.table("goodsSku").add(new org.json.JSONObject(k));
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
