/*
 * Pages through photos by address: each page is a new Fresco SimpleDraweeView loading
 * urls[position], added to the pager when it is needed and removed when the pager drops it.
 */
package yx.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 图片浏览：每页按地址显示一张图片
 */
public class DisplayPhotoViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> urls;

    public DisplayPhotoViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is made for each page and none is reused; Fresco must already be
        // initialized, which YxApp.onCreate does.
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.setImageURI(Uri.parse(urls.get(position)));
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
