/*
 * Stand-in for the Easemob chat SDK 2.x text body, written for this app; not the vendor's code.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
