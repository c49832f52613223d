/*
 * Lets a signed-in user move the account to a new phone number. The get-code button requests a
 * verification code for the typed number and, on success, locks itself behind a 60-second
 * countdown. The submit button checks the number, code and password, posts them with the stored
 * token, and unwraps the response to a RegisterEntity. On success it stores that entity and the
 * new number through SpUtils and closes the screen. Both requests register their Disposable
 * through addDisposable, and any running countdown is cancelled in onDestroy.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.PhoneUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.widget.ClearEditText;

import java.lang.reflect.Type;

public class ChangePhoneActivity extends BaseActivity {
    @BindView(R.id.change_phone)
    ClearEditText mChangePhone;
    @BindView(R.id.change_phone_code)
    ClearEditText mChangePhoneCode;
    @BindView(R.id.change_phone_get_code)
    Button mGetCode;
    @BindView(R.id.change_phone_password)
    ClearEditText mChangePhonePassword;
    /**
     * Stays null until a code request succeeds, which is why onDestroy checks it before
     * cancelling.
     */
    private CountDownTimer countDownTimer;

    public ChangePhoneActivity() {
        super(R.layout.activity_change_phone);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.change_phone, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
    }

    @OnClick({R.id.change_phone_get_code, R.id.change_phone_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.change_phone_get_code:
                // Validation here goes through isValidPhone. The submit path below uses TextUtils
                // plus PhoneUtils.isMobile instead.
                if (isValidPhone(mChangePhone.getText().toString())) {
                    showProgressDialog("获取验证码中");
                    // The anonymous TypeToken keeps the full generic type, which erasure would
                    // otherwise lose, so JsonConvert can parse the body into BaseModel<Void>.
                    Type type = new TypeToken<BaseModel<Void>>() {
                    }.getType();
                    OkGo.<BaseModel<Void>>post("https://www.server.example/user/getCode.do")
                            .headers("token", SpUtils.getString("token"))
                            .params("mobile", mChangePhone.getText().toString())
                            .converter(new JsonConvert<BaseModel<Void>>(type))
                            .adapt(new ObservableBody<BaseModel<Void>>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorHandlingObserver() {
                                @Override
                                public void onNext(Object o) {
                                    // ErrorHandlingObserver is used raw, so each item arrives as
                                    // an Object and is cast back to the response type.
                                    onSuccess((BaseModel) o);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    addDisposable(d);
                                }

                                public void onSuccess(BaseModel<Void> data) {
                                    dismissProgressDialog();
                                    ToastUtils.show("发送验证码成功");
                                    // 60 000 ms in total with one tick per 1 000 ms. The label
                                    // shows whole seconds by integer division, so 45 300 ms
                                    // remaining displays as 45.
                                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            mGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                                            // The button stays unclickable for the whole countdown
                                            // and becomes clickable again only in onFinish.
                                            mGetCode.setClickable(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            mGetCode.setText(getString(R.string.send_check_msg));
                                            mGetCode.setClickable(true);
                                        }
                                    }.start();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgressDialog();
                                }
                            });
                } else {
                    ToastUtils.show("请输入正确的手机号");
                }
                break;
            case R.id.change_phone_btn:
                String phone = mChangePhone.getText().toString();
                // The number must be non-empty and pass PhoneUtils.isMobile before the code and
                // password are even checked.
                if (!TextUtils.isEmpty(phone) && PhoneUtils.isMobile(phone)) {
                    if (TextUtils.isEmpty(mChangePhoneCode.getText().toString())) {
                        ToastUtils.show("请输入验证码");
                    } else if (TextUtils.isEmpty(mChangePhonePassword.getText().toString())) {
                        ToastUtils.show("请输入密码");
                    } else {
                        showSubmitDialog();
                        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                        }.getType();
                        OkGo.<BaseModel<RegisterEntity>>post("https://www.server.example/user/updateMobile.do")
                                .headers("token", SpUtils.getString("token"))
                                .params("newmobile", mChangePhone.getText().toString())
                                .params("code", mChangePhoneCode.getText().toString())
                                .params("password", mChangePhonePassword.getText().toString())
                                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                                .subscribeOn(Schedulers.io())
                                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                                    @Override
                                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> model) throws Exception {
                                        return model.data.comeback;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ErrorHandlingObserver() {

                                    @Override
                                    public void onNext(@NonNull Object o) {
                                        onSuccess((RegisterEntity) o);
                                    }

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        addDisposable(d);
                                    }

                                    public void onSuccess(@NonNull RegisterEntity registerEntity) {
                                        dismissProgressDialog();
                                        finishWithSlideOut();
                                        // The returned entity is stored under "register" and the
                                        // number typed in the field under "mobile", so later reads
                                        // of these keys see the new account state.
                                        SpUtils.putObject("register", registerEntity);
                                        SpUtils.putString("mobile", mChangePhone.getText().toString());
                                        ToastUtils.show("修改手机号成功");
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        dismissProgressDialog();
                                        super.onError(e);
                                    }
                                });
                    }
                } else {
                    ToastUtils.show("请输入正确手机号");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A code may never have been requested, so the timer may not exist. Cancelling it prevents
        // onTick from touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
