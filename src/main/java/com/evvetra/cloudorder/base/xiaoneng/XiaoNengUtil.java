/*
 * Shows an unavailable-service toast instead of opening a conversation, doing nothing when the
 * activity or the Ntalker instance is null.
 */
package com.evvetra.cloudorder.base.xiaoneng;

import android.app.Activity;

import com.evvetra.cloudorder.base.util.ToastUtil;

import cn.xiaoneng.uiapi.Ntalker;

/**
 * 小能客服
 */
public class XiaoNengUtil {

    /**
     * 打开客服会话；本机的小能SDK没有客服服务可连，只提示客服不可用
     */
    public static void startConversation(Activity act) {
        if (act == null || Ntalker.getInstance() == null) {
            return;
        }
        ToastUtil.showMessage(act, "在线客服暂不可用，请稍后再试");
    }
}
