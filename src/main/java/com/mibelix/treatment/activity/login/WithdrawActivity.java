/*
 * Shows the user's point total and submits a withdrawal request made of a name, an account and an
 * amount. Every onResume fetches the total from the server, stores it in userIntegration and
 * displays it. onViewClicked checks the typed amount against that stored total before it posts the
 * request. Both requests run on the io scheduler, take data.comeback out of the response in map,
 * and deliver on the main thread, where the progress dialog opened before the request is dismissed
 * on success or error.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 功能：申请提现,填写个人信息
 */
public class WithdrawActivity extends BaseActivity {
    // 提现积分
    @BindView(R.id.withdraw_integration)
    TextView mWithdrawIntegration;
    // 姓名
    @BindView(R.id.withdraw_name)
    EditText mWithdrawName;
    // 账号
    @BindView(R.id.withdraw_account)
    EditText mWithdrawAccount;
    // 提现数额
    @BindView(R.id.withdraw_value)
    EditText mWithdrawValue;
    // 提示条款
    @BindView(R.id.withdraw_tip)
    TextView mTipTv;
    
    /**
     * Holds the last total fetched by getUserIntegration. It stays 0 until the first fetch
     * succeeds, so until then any positive amount that isNumeric accepts is refused by the balance
     * check.
     */
    private long userIntegration = 0;    // 用户总积分
    
    public WithdrawActivity() {
        super(R.layout.activity_withdraw);
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        // The title bar shows the withdraw title, and its left back icon closes the screen with
        // the slide-out transition.
        showStatusView(R.string.withdraw, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // Fixed rules text shown below the form. It is set again each time setupViews runs.
        mTipTv.setText("1、积分可以提现到支付宝账户,每日仅可提现1次;\n" + "2、单次提现积分不少于100积分;\n" + "3、请填写真实收款姓名,与提现支付宝账户信息一致;\n"
                + "4、提现申请审核通过后,将在2个工作日内进行转账操作," + "具体到账时间可查询支付宝账单;提现成功后,积分不能退回;\n" + "5、提现审核失败后,积分会在2个工作日内退回账户,"
                + "请在「我的积分」中查看;\n" + "6、如果提现操作中有什么疑问或其他问题,可以点击「我的」"
                + "-「我的客服」与客服取得联系.");
    }
    
    @Override
    protected void onResume() {
        // The total is fetched again on every resume, so coming back from another screen shows the
        // current balance; a progress dialog appears each time.
        super.onResume();
        // 获取用户积分
        getUserIntegration();
    }
    
    @OnClick(R.id.withdraw_btn)
    public void onViewClicked() {
        // All three inputs are trimmed, so an entry made only of spaces counts as empty.
        String name = mWithdrawName.getText().toString().trim();
        String account = mWithdrawAccount.getText().toString().trim();
        String value = mWithdrawValue.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account) || TextUtils.isEmpty(value)) {
            ToastUtils.show("请补全用户信息");
            return;
        }
        // Both amount checks apply only when isNumeric accepts the text, and text it rejects is
        // sent unchanged. With a total of 300, "0" is refused here, "500" is refused by the next
        // check, and "300" passes because that comparison is strictly greater-than.
        if (isNumeric(value) && Long.parseLong(value) == 0) {
            ToastUtils.show("不能提现0积分,请重新输入");
            return;
        }
        if (isNumeric(value) && Long.parseLong(value) > userIntegration) {
            ToastUtils.show("可提现积分不足,请重新输入");
            return;
        }
        
        // The dialog opens before the request is built so it covers the whole round trip.
        // handleResult and onError each dismiss it.
        showSubmitDialog();
        // An anonymous TypeToken subclass keeps the full generic type at runtime, so JsonConvert
        // can parse the body into BaseModel<RegisterEntity>.
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();
        // Sends the value stored under "token" as a header and the three trimmed fields as request
        // params. The amount goes out as the string the user typed.
        OkGo.<BaseModel<RegisterEntity>>post("https://api.healthcare-app.example/user/applyWithdraw.do")
                .headers("token", SpUtils.getString("token"))
                .params("realname", name)
                .params("alipaynumber", account)
                .params("value", value)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                        // If data is null this throws, and a null comeback is rejected by RxJava's
                        // map. Either way the failure arrives at onError instead of onNext.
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
                        dismissProgressDialog();
                        // Caches the returned entity under the "register" key, the same key
                        // AgentApplyActivity writes.
                        SpUtils.putObject("register", data);
                        ToastUtils.show("申请成功");
                        setResult(RESULT_CANCELED);
                        finishWithSlideOut();
                    }
                    
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Closes the submit dialog first, then lets ErrorHandlingObserver deal
                        // with the error.
                        dismissProgressDialog();
                        super.onError(e);
                    }
                });
    }
    
    /**
     * 获取用户积分
     */
    private void getUserIntegration() {
        // handleIntegration or onError closes this dialog.
        showProgressDialog("获取个人积分中...");
        Type type = new TypeToken<BaseModel<Integer>>() {
        }.getType();
        OkGo.<BaseModel<Integer>>post("https://api.healthcare-app.example/user/getUserIntegral.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<Integer>>(type))
                .adapt(new ObservableBody<BaseModel<Integer>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<Integer>, Integer>() {
                    @Override
                    public Integer apply(@NonNull BaseModel<Integer> integerBaseModel) throws Exception {
                        // A null comeback is rejected by RxJava's map and goes to onError, so
                        // userIntegration keeps its previous value.
                        return integerBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        handleIntegration(value);
                    }
                    
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                    
                    public void handleIntegration(Integer integral) {
                        // The Integer widens into the long field that onViewClicked compares
                        // against. For example, 250 here makes 250 the largest amount accepted.
                        userIntegration = integral;
                        mWithdrawIntegration.setText(String.valueOf(integral));
                        dismissProgressDialog();
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        // In this path the error is passed on before the dialog is dismissed.
                        super.onError(e);
                        dismissProgressDialog();
                    }
                });
        
    }
}
