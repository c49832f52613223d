/*
 * Collects a name and an info text and submits them as an agent application. onViewClicked trims
 * and checks the two fields in order and stops at the first empty one. Only then does it call
 * submitApplication. That method posts both values with the stored token, takes data.comeback out
 * of the response, caches it under "register" and closes the screen. Errors go to
 * ErrorHandlingObserver, and the dialog is then dismissed.
 */
package com.mibelix.treatment.activity.setting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

import java.lang.reflect.Type;

/**
 * 功能：用户申请代理商
 */
public class AgentApplyActivity extends BaseActivity {
    // 代理商名称
    @BindView(R.id.agent_apply_name)
    EditText mAgentApplyName;
    // 代理商信息
    @BindView(R.id.agent_apply_content)
    EditText mAgentApplyContent;
    
    public AgentApplyActivity() {
        super(R.layout.activity_agent_apply);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void setupViews() {
        super.setupViews();
        // The left "取消" text in the title bar closes the screen without submitting.
        showStatusView(R.string.agent_apply, R.color.light_purple, R.color.white);
        statusView.setLeftText("取消", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
    }
    
    /**
     * 提交申请信息
     *
     * @param name 代理商名称
     * @param info 代理商信息
     */
    private void submitApplication(String name, String info) {
        // The dialog opens before the request starts. handleResult or onError dismisses it.
        showSubmitDialog();
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();
        // The params are named "dealerName" and "dealerInFo" exactly as written here, with the
        // stored "token" value sent as a header.
        OkGo.<BaseModel<RegisterEntity>>post("https://api.healthcare-app.example/user/applyForDealer.do")
                .headers("token", SpUtils.getString("token"))
                .params("dealerName", name)
                .params("dealerInFo", info)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                        // A null data or a null comeback ends in onError instead of handleResult.
                        return registerEntityBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onNext(@NonNull RegisterEntity o) {
                        handleResult(o);
                    }
                    
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                    
                    public void handleResult(@NonNull RegisterEntity data) {
                        // The result is stored under "register", the same key WithdrawActivity
                        // writes, so whichever call succeeds last decides what that key holds.
                        SpUtils.putObject("register", data);
                        dismissProgressDialog();
                        ToastUtils.show("申请成功");
                        finishWithSlideOut();
                    }
                    
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // ErrorHandlingObserver handles the error before the dialog is dismissed.
                        super.onError(e);
                        dismissProgressDialog();
                    }
                });
    }
    
    @SuppressWarnings("unused")
    @OnClick(R.id.agent_apply_commit)
    public void onViewClicked() {
        String name = mAgentApplyName.getText().toString().trim();
        // The name is checked first. When both fields are empty, only the name toast appears.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("代理商名称不能为空");
            return;
        }
        String info = mAgentApplyContent.getText().toString().trim();
        if (TextUtils.isEmpty(info)) {
            ToastUtils.show("代理商信息不能为空");
            return;
        }
        // This is reached only when both trimmed fields are non-empty.
        submitApplication(name, info);
    }
}
