/*
 * Phone-and-password sign-in screen. initStatusBar sets up the header and restores the last saved
 * mobile number. It also hooks both fields and the agreement checkbox to updateLoginButton, which
 * dims and disables the button until all three are set. A tap on the button runs stricter checks
 * in onViewClicked and then posts the credentials. The parsed result passes through map on the
 * main thread into onNext, which caches the user in SpUtils, opens MainActivity and registers a
 * JPush alias and tags. Each request subscription goes to addDisposable so that disposeAll in
 * onDestroy can release it.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class LoginActivity extends BaseActivity {

    /**
     * LoginActivity_ViewBinding fills these fields from the layout ids. They are null before
     * binding runs and again after unbind.
     */
    @BindView(R.id.login_phone)
    ClearEditText mLoginPhone;
    @BindView(R.id.login_password)
    ClearEditText mLoginPassword;
    @BindView(R.id.phone_login)
    Button mLoginBtn;
    @BindView(R.id.register_chk)
    CheckBox mRegisterChk;
    @BindView(R.id.register_user_protocol)
    TextView mRegisterUserProtocol;

    /**
     * Passes the layout id to BaseActivity. All view setup happens in initStatusBar, which relies
     * on the bound fields.
     */
    public LoginActivity() {
        super(R.layout.activity_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.phone_login, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // Restores the mobile number that onNext saved after the last successful login, so the
        // user only has to retype the password.
        if (!TextUtils.isEmpty(SpUtils.getString("mobile")))
            mLoginPhone.setText(SpUtils.getString("mobile"));
        // Called explicitly because the watchers are attached after the pre-fill above, so that
        // setText did not trigger them.
        updateLoginButton();
        // Every keystroke in either field re-evaluates the button state; only onTextChanged does
        // any work.
        mLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mLoginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Makes the characters from index 8 to the end of the agreement string one clickable span,
        // leaving the text before that offset plain.
        String protocol = getResources().getString(R.string.user_protocol);
        SpannableString spannableString = new SpannableString(protocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(context, "用户协议", "https://www.app-service.example/share/#/userMessage");
            }

            // Draws the link text in the blue colour and removes the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }

        }, 8, protocol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span would
        // not respond.
        mRegisterUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mRegisterUserProtocol.setText(spannableString);
        // Unticking the agreement disables the button again even when both fields are filled.
        mRegisterChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateLoginButton();
            }
        });
    }


    // 手机号、密码已填写且已勾选协议时登录按钮才可点击
    public void updateLoginButton() {
        // Checks only that the fields are non-empty. Format and length are checked later in
        // onViewClicked, so an 11-digit number with a 1-character password enables the button but
        // is rejected on tap.
        if (mLoginPhone.length() != 0 && mLoginPassword.length() != 0 && mRegisterChk.isChecked()) {
            mLoginBtn.setAlpha(1f);
            mLoginBtn.setClickable(true);
        } else {
            mLoginBtn.setAlpha(0.5f);
            mLoginBtn.setClickable(false);
        }
    }

    /**
     * The reset link and the login button both route here by view id. The reset case opens
     * PasswordResetActivity with a true flag.
     */
    @OnClick({R.id.password_reset, R.id.phone_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.password_reset:
                startActivityWithData(PasswordResetActivity.class, true);
                break;
            case R.id.phone_login:
                //收起输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String loginPhone = mLoginPhone.getText().toString();
                // An empty number, or one that PhoneUtils.isMobile rejects, shows a toast and
                // returns before any request is made.
                if (TextUtils.isEmpty(loginPhone) || !PhoneUtils.isMobile(loginPhone)) {
                    ToastUtils.show("请输入正确手机号");
                    return;
                }
                String loginPassword = mLoginPassword.getText().toString();
                // The password must be at least 6 characters: "12345" is rejected, "123456"
                // passes.
                if (TextUtils.isEmpty(loginPassword) || loginPassword.length() < 6) {
                    ToastUtils.show("请输入6位以上的密码");
                    return;
                }
                // The dialog opened here is closed in onNext on success or in onError on failure.
                showProgressDialog("登录中...");
                // TypeToken keeps the full generic type BaseModel<RegisterEntity> at runtime so
                // JsonConvert can parse the nested data.
                Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                }.getType();
                // Sends the stored token as a header and the mobile and password as form params,
                // then emits the parsed body as a single item. The network call runs on the IO
                // thread and everything after observeOn runs on the main thread.
                OkGo.<BaseModel<RegisterEntity>>post("https://www.app-service.example/user/login.do")
                        .headers("token", SpUtils.getString("token"))
                        .params("mobile", mLoginPhone.getText().toString())
                        .params("password", mLoginPassword.getText().toString())
                        .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                        .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                            // Runs on the main thread because observeOn precedes it, which is why
                            // it can show the server message as a toast. It unwraps data.comeback,
                            // and any exception thrown here goes to onError instead of onNext.
                            @Override
                            public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> baseModel) throws Exception {
                                ToastUtils.show(baseModel.message);
                                return baseModel.data.comeback;
                            }
                        })
                        .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                            @Override
                            public void onNext(@NonNull RegisterEntity registerEntity) {
                                // Persists the user, its id, a login flag, and the typed mobile
                                // and password. initStatusBar reads the mobile back on the next
                                // visit.
                                SpUtils.putObject("register", registerEntity);
                                SpUtils.putObject("uid", registerEntity.getId());
                                SpUtils.putObject("login", true);
                                SpUtils.putObject("mobile", mLoginPhone.getText().toString());
                                SpUtils.putObject("password", mLoginPassword.getText().toString());
                                TreatmentApplication.loggedIn = true;
                                // exitApp() is called before MainActivity is opened.
                                exitApp();
                                openActivity(MainActivity.class);
                                // The user id serves both as the JPush sequence number and,
                                // converted to a string, as the alias.
                                JPushInterface.setAlias(context, registerEntity.getId(), registerEntity.getId() + "");
                                // A clerk value of 2 gets one tag and every other value gets the
                                // other tag. Both branches use the user id as the sequence number.
                                if (registerEntity.getClerk() == 2) {//判断是否是业务员
                                    Set<String> tag = new HashSet<>();
                                    tag.add("业务员");
                                    JPushInterface.setTags(context, registerEntity.getId(), tag);
                                } else {
                                    Set<String> tag = new HashSet<>();
                                    tag.add("普通用户");
                                    JPushInterface.setTags(context, registerEntity.getId(), tag);
                                }
                                dismissProgressDialog();
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Registering the subscription lets disposeAll in onDestroy
                                // release a request that is still running when the screen closes.
                                addDisposable(d);
                            }

                            @Override
                            public void onError(@NonNull Throwable t) {
                                // ErrorHandlingObserver handles the error first, then the progress
                                // dialog is closed so the screen is usable again.
                                super.onError(t);
                                dismissProgressDialog();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposeAll runs after super.onDestroy, covering every subscription passed to
        // addDisposable.
        disposeAll();
    }
}
