/*
 * Resets the account password in two server round trips. getCode posts the phone number to request
 * a verification code and, on success, starts a 60-second countdown that locks the code button.
 * onViewClicked checks the code and a new password of at least six characters, then posts phone,
 * code and new password with the stored token header. Both requests run on the io scheduler,
 * deliver results on the main thread and register their Disposable through addDisposable. A
 * successful reset writes phone and password back to SpUtils and closes the screen, and onDestroy
 * cancels any running countdown.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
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
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.widget.ClearEditText;

import java.lang.reflect.Type;

public class PasswordResetActivity extends BaseActivity {
    @BindView(R.id.password_phone)
    ClearEditText   mPasswordPhone;
    @BindView(R.id.password_code)
    ClearEditText   mPasswordCode;
    @BindView(R.id.password_get_code)
    Button          mGetCode;
    @BindView(R.id.password_et)
    ClearEditText   mPasswordEt;
    /**
     * Stays null until the first code request succeeds, which is why onDestroy checks it before
     * cancelling.
     */
    CountDownTimer countDownTimer;

    public PasswordResetActivity() {
        super(R.layout.activity_password_reset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.password_reset, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // Prefills the stored mobile. The "data" extra defaults to true, so the field stays
        // editable unless a caller passes false; then it is also disabled, unfocused and made
        // non-focusable.
        String phone = SpUtils.getString("mobile");
        mPasswordPhone.setText(phone);
        boolean editable = getIntent().getBooleanExtra("data", true);
        mPasswordPhone.setEnabled(editable);
        if (!editable) {
            mPasswordPhone.clearFocus();
            mPasswordPhone.setFocusable(false);
        }
    }

    @OnClick(R.id.finish)
    public void onViewClicked() {
        // The code is checked before the password. Each failure shows a toast and returns before
        // any dialog opens or any request is sent.
        if (TextUtils.isEmpty(mPasswordCode.getText().toString())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        final String password = mPasswordEt.getText().toString();
        // Six or more characters pass: "12345" (length 5) is rejected and "123456" is accepted.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.show("请输入6位以上的新密码");
            return;
        }
        // Both outcomes below call dismissProgressDialog, the success path in onPasswordReset and
        // the failure path in onError.
        showSubmitDialog();
        // The anonymous TypeToken subclass keeps the full generic type BaseModel<RegisterEntity>,
        // which erasure would otherwise lose, so JsonConvert can deserialize the nested data.
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();
        OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/updataPassword.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mPasswordPhone.getText().toString())
                .params("code", mPasswordCode.getText().toString())
                .params("newpassword", mPasswordEt.getText().toString())
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                        // Unwraps the response to data.comeback, so onNext receives only that
                        // inner entity and not the wrapper.
                        return registerEntityBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    // Registers the subscription with the activity rather than holding it locally.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        onPasswordReset(registerEntity);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Runs ErrorHandlingObserver's own error handling first, then closes the
                        // dialog so the screen does not stay blocked.
                        super.onError(e);
                        dismissProgressDialog();
                    }

                    public void onPasswordReset(@NonNull RegisterEntity registerEntity) {
                        // Re-reads both fields at success time and replaces the stored mobile and
                        // password with the values just submitted.
                        SpUtils.putString("mobile", mPasswordPhone.getText().toString());
                        SpUtils.putString("password", mPasswordEt.getText().toString());
                        dismissProgressDialog();
                        finishWithSlideOut();
                        ToastUtils.show("修改密码成功");
                    }
                });
    }

    @OnClick(R.id.password_get_code)
    public void getCode() {
        // An invalid number stops here, before the progress dialog opens or any request is made.
        if (!isValidPhone(mPasswordPhone.getText().toString())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        showProgressDialog("获取验证码中");
        // Void as the payload type means only the BaseModel wrapper is parsed. Success is
        // signalled by onNext being reached.
        Type type = new TypeToken<BaseModel<Void>>() {
        }.getType();
        OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/getCode.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mPasswordPhone.getText().toString())
                .converter(new JsonConvert<BaseModel<Void>>(type))
                .adapt(new ObservableBody<BaseModel<Void>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseModel<Void> voidBaseModel) {
                        onCodeSent(voidBaseModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgressDialog();
                    }

                    // The dialog is dismissed before the timer starts, so the countdown begins
                    // with the screen already interactive.
                    public void onCodeSent(BaseModel<Void> voidBaseModel) {
                        dismissProgressDialog();
                        ToastUtils.show("发送验证码成功");
                        // 60 second cooldown before a new code can be requested
                        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Shows whole seconds remaining, truncated by integer division. At
                                // 59,400 ms left the label reads 59. The button is set unclickable
                                // on every tick, including the first one that fires when start is
                                // called.
                                mGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                                mGetCode.setClickable(false);
                            }

                            @Override
                            public void onFinish() {
                                // After the full 60 s, the original label and clickability come
                                // back, allowing another request.
                                mGetCode.setText(getString(R.string.send_check_msg));
                                mGetCode.setClickable(true);
                            }
                        }.start();
                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
