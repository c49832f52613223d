/*
 * Binds ExchangeRecordActivity's tab strip and pager fields to views in its layout and clears them
 * on unbind; there are no click bindings.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.mibelix.treatment.R;

public class ExchangeRecordActivity_ViewBinding implements Unbinder {
	private ExchangeRecordActivity target;

	@UiThread public ExchangeRecordActivity_ViewBinding(ExchangeRecordActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread public ExchangeRecordActivity_ViewBinding(ExchangeRecordActivity target, View source) {
		this.target = target;

		// Each lookup throws if the view is absent or has the wrong type.
		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.exchange_record_tl, "field 'mTabLayout'", SlidingTabLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.exchange_record_vp, "field 'mViewPager'", ViewPager.class);
	}

	@CallSuper @Override public void unbind() {
		ExchangeRecordActivity target = this.target;
		// A second unbind throws, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTabLayout = null;
		target.mViewPager = null;
	}
}
