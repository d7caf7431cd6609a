/*
 * Caches a list row's child views in a SparseArray kept as the row view's tag, so findViewById
 * runs once per id per row.
 */
package yx.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行中控件的缓存：保存在行视图的 tag 中
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must not be used for anything else, or this cast fails.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            // Also caches null when the id is not found, so each later call still returns null.
            holder.put(id, child);
        }
        return (T) child;
    }
}
