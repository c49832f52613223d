/*
 * Binds ClassifyGoodsActivity's annotated view fields to views in its layout and routes clicks on
 * the exchange-record button to onViewClicked; unbind reverses this and may run only once.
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

import com.flyco.tablayout.CommonTabLayout;
import com.mibelix.treatment.R;

public class ClassifyGoodsActivity_ViewBinding implements Unbinder {
	private ClassifyGoodsActivity target;

	private View exchangeRecordBtn;

	@UiThread public ClassifyGoodsActivity_ViewBinding(ClassifyGoodsActivity target) {
		// Uses the window's decor view as the root for the view lookups.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread public ClassifyGoodsActivity_ViewBinding(final ClassifyGoodsActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws if the id is absent or the view has the wrong type; the
		// quoted text names the field in that error.
		target.mCollectsList = Utils.findRequiredViewAsType(source, R.id.collects_list, "field 'mCollectsList'", RecyclerView.class);
		target.mCollectsSwipe = Utils.findRequiredViewAsType(source, R.id.collects_swipe, "field 'mCollectsSwipe'", SwipeRefreshLayout.class);
		target.mCommonTab = Utils.findRequiredViewAsType(source, R.id.common_tab, "field 'mCommonTab'", CommonTabLayout.class);
		view = Utils.findRequiredView(source, R.id.exchange_record_btn, "method 'onViewClicked'");
		exchangeRecordBtn = view;
		// The debouncing listener drops rapid repeat taps before calling the activity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onViewClicked();
			}
		});
	}

	@CallSuper @Override public void unbind() {
		ClassifyGoodsActivity target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCollectsList = null;
		target.mCollectsSwipe = null;
		target.mCommonTab = null;

		// Clears the listener so that the button no longer holds a reference to the activity.
		exchangeRecordBtn.setOnClickListener(null);
		exchangeRecordBtn = null;
	}
}
