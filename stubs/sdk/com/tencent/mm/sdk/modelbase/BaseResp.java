// Stand-in in stubs/ for the old WeChat SDK: base of an answer from WeChat (errCode 0 = OK). The
// stand-in never produces one, as there is no WeChat on this device.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
