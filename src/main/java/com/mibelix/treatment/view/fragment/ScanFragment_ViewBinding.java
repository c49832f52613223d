/*
 * Binds ScanFragment's scan area. The constructor attaches a debouncing click listener that calls
 * onViewClicked, and unbind detaches that listener and drops the view reference.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class ScanFragment_ViewBinding implements Unbinder {
	private ScanFragment target;

	private View scanLayoutView;

	@UiThread
	public ScanFragment_ViewBinding(final ScanFragment target, View view) {
		this.target = target;

		View clickView;
		clickView = Utils.findRequiredView(view, R.id.scan_ll, "method 'onViewClicked'");
		scanLayoutView = clickView;
		clickView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ScanFragment target = this.target;
		// A second unbind throws, since target was already cleared by the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		scanLayoutView.setOnClickListener(null);
		scanLayoutView = null;
	}
}
