package com.evvetra.cloudorder.base.huanxin.utils;

/**
 * Three-state result; NOT_FOUND is separate from both granted and denied.
 */
enum Permissions {
    GRANTED, //권한 있음
    DENIED,  //권한 거부
    NOT_FOUND
}
