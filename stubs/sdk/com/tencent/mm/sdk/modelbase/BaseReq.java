// Stand-in in stubs/ for the old WeChat SDK (com.tencent.mm.sdk): base of a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
