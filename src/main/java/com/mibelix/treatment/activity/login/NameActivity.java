/*
 * Edits the nickname. initStatusBar fills the field from the cached "register" user, keeps a live
 * n/7 length counter, and adds a header action that validates the trimmed name and posts it with
 * the cached user id. The user returned by the server replaces the cached one and the screen
 * closes. The request subscription is registered through addDisposable. Every key event is also
 * logged as it passes through.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.widget.ClearEditText;

import java.lang.reflect.Type;

public class NameActivity extends BaseActivity {

    @BindView(R.id.personal_name)
    ClearEditText mName;
    @BindView(R.id.personal_name_count)
    TextView mCount;

    public NameActivity() {
        super(R.layout.activity_name);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.nick_name, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // If no user is cached, the pre-fill is skipped and the counter starts from whatever the
        // field holds.
        RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
        if (registerEntity != null) {
            mName.setText(registerEntity.getName());
        }
        mName.setHint("最多输入7个字符");
        // The counter uses the raw length including spaces, while validation trims. For example, "
        // ab  " shows 6/7 but is checked and sent as "ab".
        mCount.setText(mName.length() + "/7");
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mCount.setText(mName.length() + "/7");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Checks run in order: empty after trim, then longer than 7 after trim. An 8-character
        // name shows the second toast and no request is sent.
        statusView.setRightText("完成", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mName.getText().toString().trim())) {
                    ToastUtils.show("昵称不能为空");
                    return;
                }
                else if (mName.getText().toString().trim().length() > 7) {
                    ToastUtils.show("昵称最多只能有7个字");
                    return;
                }
                // The user is re-read at tap time so the id comes from the current cache. If no
                // user is cached, no request is sent.
                final RegisterEntity user = (RegisterEntity) SpUtils.getObject("register");
                if (user != null) {
                    int userId = user.getId();
                    showSubmitDialog();
                    Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                    }.getType();
                    // Sends the token header, the user id and the trimmed name, then parses the
                    // response through the same BaseModel and JsonConvert path used for login.
                    OkGo.<BaseModel<RegisterEntity>>post("https://www.app-service.example/user/updataInfo.do")
                            .headers("token", SpUtils.getString("token"))
                            .params("userid", userId)
                            .params("newname", mName.getText().toString().trim())
                            .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                            .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                            .subscribeOn(Schedulers.io())
                            .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                                // Runs on the IO thread because observeOn comes after map. It only
                                // unwraps data.comeback, and any failure here goes to onError.
                                @Override
                                public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> baseModel) throws Exception {
                                    return baseModel.data.comeback;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                                @Override
                                public void onNext(@NonNull RegisterEntity registerEntity) {
                                    // The screen is finished before the cache is updated. The
                                    // returned user becomes the cached "register" entry that
                                    // initStatusBar reads on the next visit.
                                    finishWithSlideOut();
                                    SpUtils.putObject("register", registerEntity);
                                    ToastUtils.show("修改用户名成功");
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    addDisposable(d);
                                }

                                @Override
                                public void onError(@NonNull Throwable t) {
                                    // dismissProgressDialog is called on both the success path and
                                    // the error path.
                                    super.onError(t);
                                    dismissProgressDialog();
                                }
                            });
                } else {
                    ToastUtils.show("用户id不存在");
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes every key event to LogUtils.e, then returns the default dispatch result
        // unchanged.
        LogUtils.e(event.toString());
        return super.dispatchKeyEvent(event);
    }
}
