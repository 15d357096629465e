/*
 * Mutable static settings that any class can read or overwrite at run time, since none of them is
 * final.
 */
package com.evvetra.cloudorder.base;

/**
 * 公共配置
 */
public class Common {
    /** 会话id，为空时请求不带Cookie */
    public static String SESSIONID = "";
    /** 微信开放平台的APP_ID与APP_SECRET */
    public static String WX_APPID = "";
    public static String APP_SECRET = "";
    /** 环信客服账号 */
    public static String SERVICENAME = "service";
}
