package com.evvetra.cloudorder.base.qrcode.zxing.android;

/**
 * 请求扫描的意图来源
 */
public enum IntentSource {

    /**
     * Used when the scan request came from none of the sources above.
     */
    NATIVE_APP_INTENT, // 通过本地APP请求
    PRODUCT_SEARCH_LINK, // 搜索商品
    ZXING_LINK, // 通过zxing请求
    NONE,

}
