/*
 * Stand-in for the com.ant.liao GifView widget, written for this app; not the vendor's code. It
 * shows the picture as a still image (no GIF animation).
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GifView extends ImageView {

    /** How the original widget decodes a GIF; this stand-in only stores the choice. */
    public enum GifImageType {
        WAIT_FINISH,
        SYNC_DECODER,
        COVER
    }

    private GifImageType imageType = GifImageType.WAIT_FINISH;
    /** Size to show the picture at, in pixels; 0 means "as laid out". */
    private int showWidth;
    private int showHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable with the given resource id. */
    public void setGifImage(int resId) {
        setImageResource(resId);
    }

    /** Shows the picture at width x height pixels. */
    public void setShowDimension(int width, int height) {
        showWidth = Math.max(0, width);
        showHeight = Math.max(0, height);
        setScaleType(ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = showWidth;
            params.height = showHeight;
            setLayoutParams(params);
        } else {
            requestLayout();
        }
    }

    public void setGifImageType(GifImageType type) {
        if (type != null) {
            imageType = type;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec),
                    resolveSize(showHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
