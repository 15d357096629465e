/*
 * Key names for values stored through SPUtil; the string values are what is written to disk, so
 * changing one leaves data saved under the old key unreachable.
 */
package com.evvetra.cloudorder.base;

/**
 * SharedPreferences 的键
 */
public class Constants {
    /**
     * Most keys carry an SP_ prefix followed by their area (base, login, remember, user, dealer,
     * team, mall); the last four have no prefix.
     */
    public static final String SP_BASE_SYS_GUIDE_VERSION = "sp_base_sys_guide_version";
    public static final String SP_LOGIN_ISLOGIN = "sp_login_islogin";
    public static final String SP_LOGIN_USERID = "sp_login_userid";
    public static final String SP_LOGIN_USERNAME = "sp_login_username";
    public static final String SP_LOGIN_USERTRUENAME = "sp_login_usertruename";
    public static final String SP_LOGIN_UUIDTOKEN = "sp_login_uuidtoken";
    public static final String SP_LOGIN_COMPANYID = "sp_login_companyid";
    public static final String SP_REMEMBER_LOGIN = "sp_remember_login";
    public static final String SP_REMEMBER_LOGIN_PASSWORD = "sp_remember_login_password";
    public static final String SP_USER_TYPE = "sp_user_type";
    public static final String SP_USER_PID = "sp_user_pid";
    public static final String SP_USER_PHONE = "sp_user_phone";
    public static final String SP_USER_PIC = "sp_user_pic";
    public static final String SP_USER_LEVEL = "sp_user_level";
    public static final String SP_USER_OPEN_ID = "sp_user_open_id";
    public static final String SP_USER_UNION_ID = "sp_user_union_id";
    public static final String SP_USER_FAST_ENTRY = "sp_user_fast_entry";
    public static final String SP_DEALER_DID = "sp_dealer_did";
    public static final String SP_DEALER_LEVEL = "sp_dealer_level";
    public static final String SP_DEALER_TOP = "sp_dealer_top";
    public static final String SP_DEALER_AUDIT_STATUS = "sp_dealer_audit_status";
    public static final String SP_DEALER_MODIFY_AUDIT_STATUS = "sp_dealer_modify_audit_status";
    public static final String SP_TEAM_LEVEL = "sp_team_level";
    public static final String SP_MALL_SEARCH_HISTORY_JSON = "sp_mall_search_history_json";
    public static final String MUSTSTATUS = "muststatus";
    /**
     * Holds the zxing BarcodeFormat ordinal that CaptureActivity writes after a successful scan;
     * reading it back means indexing BarcodeFormat.values(), which depends on the enum's
     * declaration order.
     */
    public static final String DECODE_TYPE = "decode_type";
    /**
     * Holds the absolute path of the pending camera output file between takePic and
     * onActivityResult; each new photo overwrites it.
     */
    public static final String FILE_PATH = "file_path";
    public static final String IMAGE_TYPE = "image_type";
}
