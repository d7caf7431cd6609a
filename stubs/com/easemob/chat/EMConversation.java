/*
 * Stand-in for the Easemob chat SDK 2.x conversation, written for this app; not the vendor's code.
 * The messages with one user or one group, in memory, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {

    private final String userName;
    private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    void addMessage(EMMessage message) {
        messages.add(message);
    }
}
