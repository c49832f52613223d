/*
 * Shows the scan screen and opens the QR capture activity only for a user who is logged in and
 * holds the camera permission. A tap on the scan area sends logged-out users to the welcome
 * screen; otherwise openCaptureWithPermission either opens capture at once or asks EasyPermissions
 * for the camera. The system's permission results are forwarded to EasyPermissions, which then
 * calls onPermissionsGranted or onPermissionsDenied.
 */
package com.mibelix.treatment.view.fragment;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.zxing.android.CaptureActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用于展示二维码扫描页面
 */
public class ScanFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

	/**
	 * 相机权限请求码
	 */
	private final int RC_CAMERA = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_scan;
	}

	/**
	 * 实例化
	 *
	 * @return fragment
	 */
	public static Fragment newInstance() {
		return new ScanFragment();
	}

	/**
	 * 初始化
	 *
	 * @param rootView 布局
	 */
	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
		showStatusView(R.string.treatment, rootView, R.color.light_purple, R.color.white);
	}

	@OnClick(R.id.scan_ll)
	public void onViewClicked() {
		// A logged-out tap opens WelcomeActivity and shows a toast, and never reaches the camera
		// check.
		if(!isLoggedIn()){
			((BaseActivity)getActivity()).openActivity(WelcomeActivity.class);
			ToastUtils.show("\u8bf7\u5148\u767b\u5f55");
		}else {
			openCaptureWithPermission();
		}
	}
	@AfterPermissionGranted(RC_CAMERA)
	private void openCaptureWithPermission() {
		String[] perms = {Manifest.permission.CAMERA};
		// With the camera already granted, capture opens directly; otherwise the system prompt is
		// shown with the rq_camera rationale, and the answer arrives through
		// onRequestPermissionsResult.
		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
			// Already have permission, do the thing
			((BaseActivity)getActivity()).openActivity(CaptureActivity.class);
		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this, getString(R.string.rq_camera),
					RC_CAMERA, perms);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This forwarding is what lets EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied; without it neither callback runs.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		((BaseActivity)getActivity()).openActivity(CaptureActivity.class);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A denial only shows a toast, and capture is not opened.
		ToastUtils.show("\u60a8\u6ca1\u6709\u76f8\u673a\u6743\u9650,\u65e0\u6cd5\u4f7f\u7528\u4e8c\u7ef4\u7801\u529f\u80fd");
	}
}
