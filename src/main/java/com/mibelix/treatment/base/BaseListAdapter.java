/*
 * ListView adapter over a list: getCount and getItem read items, getView inflates the row layout
 * only when no recycled row is offered, and subclasses fill the row in getItemView. The list is
 * stored by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.mibelix.treatment.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器基类：每一项由 layoutId 布局生成（可复用 convertView），子类在 getItemView 中填充
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    protected List<T> items;
    private int layoutId;

    public BaseListAdapter(Context context, List<T> items, @LayoutRes int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this throws on a null list; ListView asks only for positions below
        // getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached, because ListView
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return getItemView(position, convertView);
    }

    /**
     * Fills convertView, already inflated from the adapter's layout, for the item at position.
     */
    public abstract View getItemView(int position, View convertView);
}
