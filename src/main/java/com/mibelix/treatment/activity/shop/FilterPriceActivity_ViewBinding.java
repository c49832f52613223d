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
    private FilterPriceActivity activity;
    private View resetView;
    private View confirmView;
    @UiThread
    public FilterPriceActivity_ViewBinding(FilterPriceActivity activity) {
        this(activity,activity.getWindow().getDecorView());
    }

    @UiThread
    public FilterPriceActivity_ViewBinding(FilterPriceActivity activity, View view) {
        this.activity = activity;
        activity.mFilterRv = Utils.findRequiredViewAsType(view, R.id.filter_rv, "field 'mFilterRv'", RecyclerView.class);
        activity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.filter_good_swipe, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.filter_good_rv, "field 'mRecyclerView'", RecyclerView.class);
        View view1 = Utils.findRequiredView(view, R.id.filter_price_reset, "method 'onViewClicked'");
        resetView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.onViewClicked(clickedView);
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.filter_price_confirm, "method 'onViewClicked'");
        confirmView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                activity.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterPriceActivity temp = activity;
        if (temp == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        activity = null;
        temp.mFilterRv = null;
        temp.mSwipeRefreshLayout = null;
        temp.mRecyclerView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
