// Stand-in in stubs/ for the Hyphenate chat SDK: thrown by the local chat stand-in (e.g. an
// account that already exists).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
