/*
 * Stand-in for the xUtils 2 class BitmapLoadCallBack, written for this app (the library is not
 * served by any registry). BitmapUtils.display calls one of the two methods on the main thread;
 * showing the picture in the container is up to the subclass.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable is always null here: no failure picture is configured. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
