package com.evvetra.cloudorder.base.huanxin.widget;

import com.hyphenate.chat.EMMessage;

/**
 * Provider of your own to display a custom message item. This provider allows to return the number of the views and the type of the view that should be displayed
 * for a particular message.
 */
public interface EaseCustomChatRowProvider {
    /**
     * Return the number of the views viewTypes is having
     */
    public int getCustomChatRowTypeCount();

    /**
     * Returns the item view type.
     * @param message
     * 				the message whose view type we want.
     * @return the view type of the custom chat row.
     */
    public int getCustomChatRowType(EMMessage message);
}
