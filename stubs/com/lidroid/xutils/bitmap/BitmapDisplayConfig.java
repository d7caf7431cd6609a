/*
 * Stand-in for the xUtils 2 class BitmapDisplayConfig, written for this app (the library is not
 * served by any registry). It carries no settings; BitmapUtils hands one to onLoadCompleted.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
