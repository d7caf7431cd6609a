/*
 * Draws small square bitmaps on the fly and loads images at reduced size. The two drawing methods
 * fill a circle that spans the whole square and centre white text on it: a default avatar with the
 * last character of a name, or a red number badge. getBitmapFromUrl decodes a local file, shrunk
 * by a power of two to fit the given bounds. The methods share no state.
 */
package yx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 位图工具
 */
public class BitmapUtil {

    /**
     * 没有照片时的默认头像：圆形底色上写姓名的最后一个字
     */
    public static Bitmap createDeaultBitmap(int px, String name) {
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(66, 133, 244));
        // The circle has radius px/2 and is centred, so it touches all four edges; only the
        // corners lie outside it.
        canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint);
        if (name != null && name.length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(px / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Baseline = centre - (ascent + descent) / 2 centres the glyph box vertically, because
            // ascent is negative: with centre 50, ascent -40 and descent 10 the baseline is 50 +
            // 15 = 65. Only the last char of the name is drawn, so an empty or null name gives a
            // plain circle.
            canvas.drawText(name.substring(name.length() - 1), px / 2f, px / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return bitmap;
    }

    /**
     * 红色圆形数字角标，size 为直径，textSize 为字号
     */
    public static Bitmap createNumberCircleBitmap(String text, int textSize, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        // Three or more characters use half the font size, otherwise two thirds: with textSize 30,
        // "99" is drawn at 20 and "100" at 15. The text must not be null.
        paint.setTextSize(text.length() > 2 ? textSize / 2f : textSize * 2 / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return bitmap;
    }

    /**
     * 读取本地图片，按最大宽高缩小采样
     */
    public static Bitmap getBitmapFromUrl(String filePath, float maxW, float maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the real
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Doubles the sample while halving once more would still leave either side at or above its
        // limit. Example: 4000x3000 with limits 1000 and 1000 gives 2000 ≥ 1000, so 2; then 1000 ≥
        // 1000, so 4; then 500 and 375 stop it, giving a sample of 4 and about 1000x750.
        while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
