/*
 * Edits the logged-in user's introduction. initStatusBar sets up the title bar, fills the field
 * from the stored "register" entity, caps input at 40 characters with a live count, and adds a
 * done action. Done checks the trimmed text, posts it with the stored user id and token, and on
 * success saves the returned entity back under "register" so other screens read the new
 * introduction, then closes. A progress dialog covers the request and is dismissed on both success
 * and error.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.widget.ClearEditText;

import java.lang.reflect.Type;

public class PersonalShortActivity extends BaseActivity {


    @BindView(R.id.personal_name)
    ClearEditText mShort;
    @BindView(R.id.personal_name_count)
    TextView mCount;

    public PersonalShortActivity() {
        super(R.layout.activity_name);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();


        showStatusView(R.string.personal_short, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // Prefill only; with no stored entity the field starts empty.
        RegisterEntity entity = (RegisterEntity) SpUtils.getObject("register");
        if (entity != null) {
            mShort.setText(entity.getIntroduction());
        }
        mShort.setHint("最多输入40个字符");
        // The filter is installed after the prefill, so it limits only later edits, including
        // pasted text.
        mShort.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        // Shows the prefilled length, e.g. 12 characters gives 12/40.
        mCount.setText(mShort.length() + "/40");
        mShort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's length rather than s, which gives the same value.
                mCount.setText(mShort.length() + "/40");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        statusView.setRightText("完成", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                if (TextUtils.isEmpty(mShort.getText().toString().trim())) {
                    ToastUtils.show("简介不能为空");
                } else {
                    // Read again at click time to get the id; with no stored entity, no request is
                    // sent.
                    RegisterEntity entity = (RegisterEntity) SpUtils.getObject("register");
                    if (entity != null) {
                        int userid = entity.getId();
                        // Shown before the request and dismissed in onSaveSuccess or onError.
                        showSubmitDialog();
                        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                        }.getType();

                        // The trimmed text is sent, so leading and trailing spaces are not saved.
                        OkGo.<BaseModel<RegisterEntity>>post("https://www.backend.example/user/updataInfo.do")
                                .headers("token", SpUtils.getString("token"))
                                .params("userid", userid)
                                .params("newintroduction", mShort.getText().toString().trim())
                                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                                .subscribeOn(Schedulers.io())
                                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                                    @Override
                                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                                        // Unwraps data.comeback so onNext gets the updated entity.
                                        return registerEntityBaseModel.data.comeback;
                                    }


                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                                    @Override
                                    public void onNext(@NonNull RegisterEntity registerEntity) {
                                        onSaveSuccess(registerEntity);
                                    }

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        // Tracked so BaseActivity can dispose the request.
                                        addDisposable(d);
                                    }

                                    public void onSaveSuccess(@NonNull RegisterEntity entity) {
                                        // finish only schedules the close, so the store, toast and
                                        // dismiss below still run.
                                        finishWithSlideOut();
                                        // Replaces the stored entity with the server's copy, so
                                        // later reads of "register" see the new introduction.
                                        SpUtils.putObject("register", entity);
                                        ToastUtils.show("修改个人简介成功");
                                        dismissProgressDialog();

                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        // Keeps the base error handling, then closes the dialog so
                                        // the user can try again.
                                        super.onError(e);
                                        dismissProgressDialog();

                                    }
                                });

                    } else {
                        ToastUtils.show("用户id不存在");
                    }
                }
            }
        });
    }

}
