/*
 * Connects a SalesmanAuthenticFragment to its view. It fills the two text fields and the photo
 * view, and routes clicks on the photo and on the submit button to onViewClicked through
 * debouncing listeners. Both clicked views are kept so that unbind can detach their listeners as
 * well as clear the fragment's fields.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class SalesmanAuthenticFragment_ViewBinding implements Unbinder {
	private SalesmanAuthenticFragment target;

	private View authIdentityFaceView;
	private View buttonView;

	@UiThread
	public SalesmanAuthenticFragment_ViewBinding(final SalesmanAuthenticFragment target, View view) {
		this.target = target;

		target.mAuthName = Utils.findRequiredViewAsType(view, R.id.auth_name, "field 'mAuthName'", EditText.class);
		target.mSalesmanId = Utils.findRequiredViewAsType(view, R.id.salesman_id, "field 'mSalesmanId'", EditText.class);
		View clickView;
		// The photo view is looked up once and serves both as the mAuthIdentityFace field and as a
		// click source, so castView checks its type instead of doing a second lookup.
		clickView = Utils.findRequiredView(view, R.id.auth_identity_face, "field 'mAuthIdentityFace' and method 'onViewClicked'");
		target.mAuthIdentityFace = Utils.castView(clickView, R.id.auth_identity_face, "field 'mAuthIdentityFace'", ImageView.class);
		authIdentityFaceView = clickView;
		clickView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		// The button has no field in the fragment; it is kept only in buttonView so that its
		// listener can be removed later.
		clickView = Utils.findRequiredView(view, R.id.button, "method 'onViewClicked'");
		buttonView = clickView;
		clickView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SalesmanAuthenticFragment target = this.target;
		// A second call throws because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAuthName = null;
		target.mSalesmanId = null;
		target.mAuthIdentityFace = null;

		authIdentityFaceView.setOnClickListener(null);
		authIdentityFaceView = null;
		buttonView.setOnClickListener(null);
		buttonView = null;
	}
}
