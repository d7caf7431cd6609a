/*
 * Stand-in for the Easemob chat SDK 2.x message, written for this app; not the vendor's code.
 * Only text messages: sender, receiver (a user or a group id), chat type, body and time.
 */
package com.easemob.chat;

public class EMMessage {

    public enum Type { TXT }

    public enum ChatType { Chat, GroupChat }

    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private final long msgTime = System.currentTimeMillis();

    private EMMessage() {
    }

    /** A new outgoing message from the logged-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.from = EMChatManager.getInstance().getCurrentUserName();
        return message;
    }

    public void addBody(MessageBody body) { this.body = body; }

    public MessageBody getBody() { return body; }

    public void setReceipt(String to) { this.to = to; }

    public void setChatType(ChatType chatType) { this.chatType = chatType; }

    public ChatType getChatType() { return chatType; }

    public String getFrom() { return from; }

    public String getTo() { return to; }

    public long getMsgTime() { return msgTime; }
}
