/*
 * Handles the xUtils bitmap load callback for an ImageView: a loaded photo is shown as is, and a
 * failed load shows the fixed default avatar resource.
 */
package yx.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 头像加载回调：成功显示照片，失败显示默认头像
 */
public class PersonPhotoBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        container.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        // The drawable passed in on failure is ignored.
        container.setImageResource(yx.x6manage.R.mipmap.ease_default_avatar);
    }
}
