/*
 * Collects a salesperson's name, numeric staff number and one identity photo, then submits them
 * for authentication in two chained requests. Tapping the photo opens a single-image picker, and
 * onActivityResult shows the chosen image and records its path in imagePath, which submit
 * requires. On submit the fields are checked in order, the photo is compressed and uploaded, and
 * the string returned by that upload is posted along with the form data. On success the returned
 * RegisterEntity replaces the stored "register" object and the host activity closes. The host must
 * be a BaseActivity, since context is cast to it for the dialogs and for finishing.
 */
package com.mibelix.treatment.view.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Pattern;

import top.zibin.luban.Luban;

public class SalesmanAuthenticFragment extends BaseFragment {
	@BindView(R.id.auth_name)
	EditText mAuthName;
	@BindView(R.id.salesman_id)
	EditText mSalesmanId;
	@BindView(R.id.auth_identity_face)
	ImageView mAuthIdentityFace;
	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * Local path of the picked photo; it stays null until onActivityResult receives a pick, so
	 * submit is refused with a toast before a photo is chosen.
	 */
	private String imagePath;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_authentic;
	}

	/**
	 * 实例化
	 * @return fragment
	 */
	public static Fragment newInstance() {
		return new SalesmanAuthenticFragment();
	}

	/**
	 * 初始化
	 * @param rootView 布局
	 */
	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
	}

	@OnClick({R.id.auth_identity_face, R.id.button})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.auth_identity_face:
				//打开图片选择器
				ImagePicker imagePicker = ImagePicker.getInstance();
				imagePicker.setShowCamera(true);
				imagePicker.setCrop(false);
				imagePicker.setMultiMode(false);
				// Request code 1 must match the check in onActivityResult, or the picked image is
				// ignored.
				Intent intent = new Intent(context, ImageGridActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.button:
				// Each failed check shows its own toast and breaks out of the switch, so nothing
				// is sent; the checks run name, staff number, photo, then digit format.
				if (TextUtils.isEmpty(mAuthName.getText().toString().trim())) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u59d3\u540d");
					break;
				}
				if (TextUtils.isEmpty(mSalesmanId.getText().toString().trim())) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u4e1a\u52a1\u5458\u7f16\u53f7");
					break;
				}
				if (TextUtils.isEmpty(imagePath)) {
					ToastUtils.show("\u8bf7\u9009\u62e9\u56fe\u7247");
					break;
				}
				// isNumeric accepts an empty string, so this relies on the emptiness check above
				// having already run.
				if (!isNumeric(mSalesmanId.getText().toString().trim())) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5458\u5de5\u7f16\u53f7");
					break;
				}
				// The mobile number comes from the register object saved in SpUtils; with no saved
				// object it stays an empty string.
				RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
				mobile = "";
				if (registerEntity != null) {
					mobile = registerEntity.getMobile();
				}
				((BaseActivity)context).showSubmitDialog();
				// Compression and both uploads run on io schedulers, and results switch back to
				// the main thread before the observer touches dialogs and the activity.
				Observable.just(new File(imagePath))
						.observeOn(Schedulers.io())
						.map(new Function<File, File>() {
							@Override
							public File apply(@NonNull File file) throws Exception {
								// Luban compresses the picked file, and the compressed file, not
								// the original, is what the first request sends.
								return Luban.with(context).load(file).get();
							}
						})
						.flatMap(new Function<File, ObservableSource<BaseModel<String>>>() {
							@Override
							public ObservableSource<BaseModel<String>> apply(@NonNull File file) throws Exception {
								Type type = new TypeToken<BaseModel<String>>() {
								}.getType();
								// The first request uploads the image as the "pic" part with the
								// saved token header; the TypeToken keeps the generic
								// BaseModel<String> type for JsonConvert, which erasure would
								// otherwise lose.
								return OkGo.<BaseModel<String>>post("https://www.service.example/user/uploadPositivePic.do")
										.headers("token", SpUtils.getString("token"))
										.params("pic", file)
										.converter(new JsonConvert<BaseModel<String>>(type))
										.adapt(new ObservableBody<BaseModel<String>>());
							}
						})
						.subscribeOn(Schedulers.io())
						.map(new Function<BaseModel<String>, String>() {
							@Override
							public String apply(@NonNull BaseModel<String> baseModel) throws Exception {
								// The string in data.comeback is passed on unchanged as photo_url
								// for the second request.
								return baseModel.data.comeback;
							}
						})
						.flatMap(new Function<String, ObservableSource<BaseModel<RegisterEntity>>>() {
							@Override
							public ObservableSource<BaseModel<RegisterEntity>> apply(@NonNull String photoUrl) throws Exception {
								Type type = new TypeToken<BaseModel<RegisterEntity>>() {}.getType();
								// The second request sends mobile, name, photo_url and staff
								// number, with name and number read from the fields again at this
								// point.
								return OkGo.<BaseModel<RegisterEntity>>post("https://www.service.example/user/authentication.do")
										.headers("token", SpUtils.getString("token"))
										.params("mobile", mobile)
										.params("clerkaname", mAuthName.getText().toString().trim())
										.params("photo_url", photoUrl)
										.params("clerkno", mSalesmanId.getText().toString().trim())
										.converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
										.adapt(new ObservableBody<BaseModel<RegisterEntity>>());
							}
						})
						.map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
							@Override
							public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
								return registerEntityBaseModel.data.comeback;
							}
						})
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe( new ErrorHandlingObserver() {
							@Override
							public void onSubscribe(@NonNull Disposable d) {
								// Handing the subscription to addDisposable lets the fragment
								// cancel the chain.
								addDisposable(d);
							}

							@Override
							public void onNext(@NonNull Object o) {
								// Success stores the returned entity under the same "register" key
								// read before submitting, so later reads see the updated record.
								RegisterEntity registerEntity = (RegisterEntity) o;
								((BaseActivity)context).dismissProgressDialog();
								SpUtils.putObject("register", registerEntity);
								ToastUtils.show("\u7533\u8bf7\u8ba4\u8bc1\u6210\u529f,\u8bf7\u7b49\u5f85\u5ba1\u6838");
								((BaseActivity)context).finishWithSlideOut();
							}

							@Override
							public void onError(@NonNull Throwable e) {
								// On any failure, after the base handler runs, only the progress
								// dialog is dismissed; the form stays filled so the user can
								// submit again.
								super.onError(e);
								((BaseActivity)context).dismissProgressDialog();
							}
						});
				break;
			default:
				break;
		}
	}

	/**
	 * 验证数字
	 */
	public boolean isNumeric(String str) {
		// The pattern must match the whole string: "0123" gives true, "12a" gives false, and ""
		// gives true.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker result for request code 1 that carries data is handled; any other result
		// leaves imagePath unchanged.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 1) {
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
			// Multi-select is off, so only the first item is used; it is shown in the photo view
			// and its path is kept for submit.
			ImageLoaderUtils.loadImage(context, images.get(0).path, mAuthIdentityFace);
			imagePath = images.get(0).path;
		}
	}
}
