// Stand-in in stubs/ for the Hyphenate chat SDK: sendMessage() stores the message, sent by the
// logged-in user, in the local conversation with its addressee so the app can show it; no network,
// no delivery, no replies.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void loadAllConversations() {
        // Conversations live in memory only; there is nothing to load.
    }

    public void sendMessage(EMMessage message) {
        if (message == null || message.getTo() == null) {
            return;
        }
        message.setFrom(client.getCurrentUser());
        getConversation(message.getTo(), true).add(message);
    }

    public EMConversation getConversation(String username) {
        return getConversation(username, false);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    private synchronized EMConversation getConversation(String username, boolean create) {
        EMConversation c = conversations.get(username);
        if (c == null && create) {
            c = new EMConversation(username);
            conversations.put(username, c);
        }
        return c;
    }
}
