/*
 * Stand-in for the Easemob chat SDK 2.x message body, written for this app; not the vendor's code.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
