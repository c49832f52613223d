/*
 * Binds DeliveryAddressActivity's list and swipe-refresh fields to views in its layout and routes
 * clicks on the add-address button to onViewClicked; unbind clears them and may run only once.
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

public class DeliveryAddressActivity_ViewBinding implements Unbinder {
	private DeliveryAddressActivity target;

	private View deliverAddressAddBtn;

	@UiThread public DeliveryAddressActivity_ViewBinding(DeliveryAddressActivity target) {
		// Uses the window's decor view as the root for the view lookups.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread public DeliveryAddressActivity_ViewBinding(final DeliveryAddressActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws when the id is missing or the view's type does not match.
		target.mDeliverAddressRv = Utils.findRequiredViewAsType(source, R.id.deliver_address_rv, "field 'mDeliverAddressRv'", RecyclerView.class);
		target.mDeliveryAddressSwipe = Utils.findRequiredViewAsType(source, R.id.delivery_address_swipe, "field 'mDeliveryAddressSwipe'",
				SwipeRefreshLayout.class);
		view = Utils.findRequiredView(source, R.id.deliver_address_add_btn, "method 'onViewClicked'");
		deliverAddressAddBtn = view;
		// The debouncing listener drops rapid repeat taps before calling onViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onViewClicked();
			}
		});
	}

	@CallSuper @Override public void unbind() {
		DeliveryAddressActivity target = this.target;
		// Unbinding twice throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mDeliverAddressRv = null;
		target.mDeliveryAddressSwipe = null;

		// Removes the click listener so that the button stops referring to the activity.
		deliverAddressAddBtn.setOnClickListener(null);
		deliverAddressAddBtn = null;
	}
}
