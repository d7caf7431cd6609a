/*
 * Stand-in for the Easemob chat SDK 2.x event object, written for this app; not the vendor's code.
 * The app passes events along without reading them, so it carries nothing yet.
 */
package com.easemob;

public class EMNotifierEvent {
}
