/*
 * Static string helpers for blank checks, a mobile-number pattern test and two-decimal price text.
 */
package com.evvetra.cloudorder.base.util;

import java.math.BigDecimal;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        // Blank means null, only whitespace, or exactly the text "null"; " null " with spaces is
        // not blank.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** 中国大陆11位手机号 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 价格保留两位小数 */
    public static String fomatPrice(String price) {
        try {
            // Rounds half up, so "3.145" gives "3.15"; null or non-numeric input throws here and
            // yields "0.00".
            return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }
}
