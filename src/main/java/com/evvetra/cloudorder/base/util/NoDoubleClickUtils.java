/*
 * Reports whether a click follows the previous check within 500 ms, using one static timestamp
 * shared app-wide.
 */
package com.evvetra.cloudorder.base.util;

public class NoDoubleClickUtils {
    /**
     * 上次点击的时间
     */
    private static long lastClickTime;
    /**
     * 连续点击的间隔时间（毫秒）
     */
    private static final int SPACE_TIME = 500;

    public static void initLastClickTime(){
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick2 =  false;
        } else {
            isClick2 =  true;
        }
        // Updated on every call, so steady clicks 400 ms apart all count as doubles.
        lastClickTime = currentTime;
        return isClick2;
    }
}
