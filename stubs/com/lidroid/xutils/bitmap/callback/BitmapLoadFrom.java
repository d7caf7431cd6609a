/*
 * Stand-in for the xUtils 2 enum BitmapLoadFrom, written for this app (the library is not served
 * by any registry). Where BitmapUtils found a picture.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
