// Stand-in in stubs/ for the Hyphenate chat SDK: error codes used by the app and by the local chat
// stand-in (numbers chosen here).
package com.hyphenate;

public final class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_REMOVED = 207;
    public static final int CONNECTION_CONFLICT = 206;

    private EMError() {
    }
}
