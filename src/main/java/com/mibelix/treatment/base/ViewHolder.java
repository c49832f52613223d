/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so a recycled row looks up
 * each id only once; the row's tag must not be used for anything else, or the cast below throws.
 */
package com.mibelix.treatment.base;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子 View 缓存：找过的子 View 存在 convertView 的 tag 里，复用时不再查找
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static View findCachedView(View convertView, @IdRes int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // When the id is absent, null is stored and the next call searches again.
            views.put(id, child);
        }
        return child;
    }
}
