/*
 * Handles sign-up: the user enters a phone number, asks for a code for it, then types the code and
 * a password. The agreement checkbox turns the register button on and off. register checks the
 * fields locally and posts them. It then stores the returned account and credentials in SpUtils
 * and calls login with the stored mobile and password, so a successful sign-up always leads
 * straight into a login request. login saves the account again with the login flag set and marks
 * TreatmentApplication as logged in. It then opens MainActivity and registers the JPush alias and
 * tag. A successful code request starts a 60-second countdown, kept in countDownTimer so onDestroy
 * can cancel it.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.WebActivity;
import com.mibelix.treatment.util.PhoneUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.widget.ClearEditText;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * 注册及登陆页面
 */

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.get_code)
    Button mGetCode;
    @BindView(R.id.phone)
    ClearEditText mPhone;
    @BindView(R.id.code)
    ClearEditText mCode;
    @BindView(R.id.password)
    ClearEditText mPassword;
    @BindView(R.id.register_login)
    Button mRegisterBtn;
    @BindView(R.id.register_chk)
    CheckBox mRegisterChk;
    @BindView(R.id.register_user_protocol)
    TextView mRegisterUserProtocol;
    /**
     * Null until the first code request succeeds. While it runs, get_code is unclickable, so
     * normally only one countdown is live at a time.
     */
    CountDownTimer countDownTimer;

    public RegisterActivity() {
        super(R.layout.activity_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();

        showStatusView(R.string.register_title, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });

        // The clickable span runs from character 8 to the end of the user_protocol string, so that
        // string must have at least 8 characters or setSpan throws; the first 8 characters stay
        // plain text.
        String title = getResources().getString(R.string.user_protocol);
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new ClickableSpan() {//添加点击事件
            @Override
            public void onClick(View widget) {
                WebActivity.start(context, "用户协议", "https://www.app-server.example/share/#/userMessage");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));     //设置文字颜色
                ds.setUnderlineText(false);      //设置下划线
            }
        }, 8, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // tapping the protocol text would not open the page.
        mRegisterUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mRegisterUserProtocol.setText(spannableString);

        // The register button follows the checkbox: enabled and opaque when ticked, disabled and
        // half transparent when not. The listener does not fire for the starting state, so that
        // comes from the layout.
        mRegisterChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mRegisterBtn.setEnabled(isChecked);
                if (isChecked) {
                    mRegisterBtn.setAlpha(1f);
                } else {
                    mRegisterBtn.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further onTick and onFinish calls that would otherwise keep updating
        // mGetCode after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Only account_login reaches this overload; get_code goes to the no-argument onViewClicked
     * below.
     */
    @OnClick({R.id.account_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.account_login:

                openActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.register_login)
    public void register() {
        // Checks run in order: phone format, code present, password length. The first failure
        // shows a toast and stops. For example, a valid phone and code with the 5-character
        // password "abcde" is rejected at the length check.
        String phone = mPhone.getText().toString();
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isMobile(phone)) {
            ToastUtils.show("请输入正确手机号");
            return;
        }
        if (TextUtils.isEmpty(mCode.getText().toString())) {
            ToastUtils.show("请输入验证码");
            return;
        }
        String pwd = mPassword.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            ToastUtils.show("请输入6位以上的密码");
            return;
        }
        // The dialog is dismissed in both onError and onNext, so every outcome of the request
        // closes it.
        showProgressDialog("注册中...");

        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();

        OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/register.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mPhone.getText().toString().trim())
                .params("code", mCode.getText().toString().trim())
                .params("password", mPassword.getText().toString().trim())
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> model) throws Exception {
                        // A null data or comeback ends in onError rather than onNext, which only
                        // dismisses the dialog.
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onError(@NonNull Throwable t) {
                        super.onError(t);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(@NonNull RegisterEntity entity) {
                        // The account is stored with login still false. mobile and password are
                        // stored so the login call below can read them back, and a successful
                        // login overwrites these same keys with login true.
                        SpUtils.putObject("register", entity);
                        SpUtils.putObject("uid", entity.getId());
                        SpUtils.putObject("login", false);
                        SpUtils.putObject("mobile", mPhone.getText().toString());
                        SpUtils.putObject("password", mPassword.getText().toString());

                        ToastUtils.show("注册成功");
                        dismissProgressDialog();
                        // The dialog is dismissed first because login immediately opens its own.
                        // The credentials are read back from SpUtils, so login uses exactly what
                        // was just stored.
                        login(SpUtils.getString("mobile"), SpUtils.getString("password"));
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @OnClick(R.id.get_code)
    public void onViewClicked() {
        // Uses isValidPhone on the trimmed text rather than the PhoneUtils.isMobile check that
        // register applies.
        if (!isValidPhone(mPhone.getText().toString().trim())) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        showProgressDialog("获取验证码中");
        Type type = new TypeToken<BaseModel<Void>>() {
        }.getType();

        OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/getCode.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mPhone.getText().toString())
                .converter(new JsonConvert<BaseModel<Void>>(type))
                .adapt(new ObservableBody<BaseModel<Void>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(BaseModel<Void> model) {
                        dismissProgressDialog();
                        ToastUtils.show("发送验证码成功");
                        // Runs for 60000 ms with a tick every 1000 ms, and the label shows whole
                        // seconds left: with 42700 ms remaining it shows 42. Every tick keeps the
                        // button unclickable. onFinish restores the send_check_msg label and
                        // clickability.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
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
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    private void login(final String mobile, final String password) {
        showProgressDialog("登录中...");
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();

        OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/login.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mobile)
                .params("password", password)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> model) throws Exception {
                        // Because observeOn comes before map in this chain, this apply runs on the
                        // main thread, so the server message toast is shown from the UI thread.
                        ToastUtils.show(model.message);
                        return model.data.comeback;
                    }
                })
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onError(@NonNull Throwable t) {
                        super.onError(t);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(@NonNull RegisterEntity entity) {
                        // Same keys as after registration, now with login true;
                        // TreatmentApplication.loggedIn holds the same fact for the running
                        // process.
                        SpUtils.putObject("register", entity);
                        SpUtils.putObject("uid", entity.getId());
                        SpUtils.putObject("login", true);
                        SpUtils.putObject("mobile", mobile);
                        SpUtils.putObject("password", password);
                        TreatmentApplication.loggedIn = true;
                        // exitApp runs before MainActivity is opened, and the JPush calls and the
                        // dialog dismissal below still run afterwards in this same callback.
                        exitApp();
                        openActivity(MainActivity.class);
                        // The account id serves both as the request sequence number and, turned
                        // into text, as the push alias.
                        JPushInterface.setAlias(context, entity.getId(), entity.getId() + "");
                        // A clerk value of 2 gets the 业务员 tag and any other value gets 普通用户. Each
                        // call passes a one-element set, so the account carries exactly one of the
                        // two tags.
                        if (entity.getClerk() == 2) {
                            Set<String> set = new HashSet<>();
                            set.add("业务员");
                            JPushInterface.setTags(context, entity.getId(), set);
                        } else {
                            Set<String> set = new HashSet<>();
                            set.add("普通用户");
                            JPushInterface.setTags(context, entity.getId(), set);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }
}
