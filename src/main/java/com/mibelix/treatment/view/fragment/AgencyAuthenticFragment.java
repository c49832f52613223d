/*
 * Collects a dealer name and a description, checks that both are non-empty, and submits them to
 * the server as an application. The request carries the stored token, is parsed into
 * BaseModel<RegisterEntity>, unwrapped to data.comeback and delivered on the main thread. On
 * success the returned RegisterEntity is saved under "register", the progress dialog closes, a
 * toast is shown and the host activity finishes. On error only the dialog is closed, after the
 * base error handling. The host must be a BaseActivity, because every UI step casts context to it.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;

import java.lang.reflect.Type;

public class AgencyAuthenticFragment extends BaseFragment {


    @BindView(R.id.agent_apply_name)
    EditText mAgentApplyName;
    @BindView(R.id.agent_apply_content)
    EditText mAgentApplyContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agent_apply;
    }

    public static Fragment newInstance() {
        return new AgencyAuthenticFragment();
    }

    /**
     * The request runs on the io scheduler and results come back on the main thread, so the
     * callbacks may touch dialogs and the activity.
     */
    private void submitApply(String name, String content) {
        ((BaseActivity) context).showSubmitDialog();
        // The TypeToken keeps the full generic type so JsonConvert can build a
        // BaseModel<RegisterEntity> rather than a raw one.
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();
        Observable<RegisterEntity> observable = OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/applyForDealer.do")
                .headers("token", SpUtils.getString("token"))
                .params("dealerName", name)
                .params("dealerInFo", content)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> baseModel) throws Exception {
                        // RxJava 2 treats a null return here as an error, so a response without
                        // comeback ends in onError rather than onSuccess.
                        return baseModel.data.comeback;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ErrorHandlingObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // ErrorHandlingObserver passes items as Object, hence the cast to the mapped type.
                onSuccess((RegisterEntity) o);
            }

            public void onSuccess(@NonNull RegisterEntity registerEntity) {
                // Stores the returned entity under "register" before the screen closes.
                SpUtils.putObject("register", registerEntity);
                ((BaseActivity) context).dismissProgressDialog();
                ToastUtils.show("申请认证成功,请等待审核");
                ((BaseActivity) context).finishWithSlideOut();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                // Handed to addDisposable so the fragment holds this subscription.
                AgencyAuthenticFragment.this.addDisposable(disposable);
            }

        });
    }

    @OnClick(R.id.agent_apply_commit)
    public void onViewClicked() {
        // Both fields are trimmed first, so input of only spaces counts as empty and stops with a
        // toast before any request is sent.
        String name = mAgentApplyName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("代理商名称不能为空");
            return;
        }
        String info = mAgentApplyContent.getText().toString().trim();
        if (TextUtils.isEmpty(info)) {
            ToastUtils.show("代理商信息不能为空");
            return;
        }
        submitApply(name, info);
    }
}
