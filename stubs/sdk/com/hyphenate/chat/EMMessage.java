// Stand-in in stubs/ for the Hyphenate chat SDK: a chat message (text or voice file) that the
// local chat stand-in stores in its conversations; nothing is sent anywhere.
package com.hyphenate.chat;

public class EMMessage {
    public enum Type {
        TXT,
        VOICE
    }

    private final Type type;
    private final String content;
    private final int voiceLength;
    private final String to;
    private String from;
    private final long msgTime = System.currentTimeMillis();

    private EMMessage(Type type, String content, int voiceLength, String to) {
        this.type = type;
        this.content = content;
        this.voiceLength = voiceLength;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String toUsername) {
        return new EMMessage(Type.TXT, content, 0, toUsername);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String toUsername) {
        return new EMMessage(Type.VOICE, filePath, timeLength, toUsername);
    }

    public Type getType() {
        return type;
    }

    /** The text, or the voice file's path. */
    public String getContent() {
        return content;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
