/*
 * Stand-in for the Android support library's PagerAdapter, written for this app; not the vendor's
 * code. It holds only the four methods the app's adapters implement for the stand-in ViewPager.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Whether the page view belongs to the key returned by instantiateItem. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page for position to container and returns a key for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page for position, identified by the key from instantiateItem. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
