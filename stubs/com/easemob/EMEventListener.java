/*
 * Stand-in for the Easemob chat SDK 2.x event listener, written for this app; not the vendor's
 * code.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
