/*
 * Connects FilterPriceActivity's annotated fields and click handler to views found in a source
 * view, and undoes that connection in unbind. The constructor looks up the three list views and
 * the reset and confirm buttons, requiring each of them to exist. It routes both buttons to
 * onViewClicked through a debouncing listener, so rapid repeated taps collapse into one call.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class FilterPriceActivity_ViewBinding implements Unbinder {
    private FilterPriceActivity target;
    /**
     * Button references are kept only so that unbind can detach their listeners.
     */
    private View resetView;
    private View confirmView;
    @UiThread
    public FilterPriceActivity_ViewBinding(FilterPriceActivity target) {
        // With no source given, views are searched in the window's decor view, so the content
        // layout must already be set when this runs.
        this(target,target.getWindow().getDecorView());
    }

    @UiThread
    public FilterPriceActivity_ViewBinding(FilterPriceActivity target, View source) {
        this.target = target;
        target.mFilterRv = Utils.findRequiredViewAsType(source, R.id.filter_rv, "field 'mFilterRv'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.filter_good_swipe, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_good_rv, "field 'mRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.filter_price_reset, "method 'onViewClicked'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.filter_price_confirm, "method 'onViewClicked'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterPriceActivity target = this.target;
        // A second unbind call throws instead of running again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first is what makes a repeated call detectable.
        this.target = null;
        target.mFilterRv = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
