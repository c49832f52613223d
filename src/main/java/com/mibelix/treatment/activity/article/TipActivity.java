/*
 * Lets the user tip an article with points from their own balance. Each time the screen resumes,
 * loadUserIntegral fetches the balance, stores it in integral and displays it. On confirm,
 * onViewClicked checks the article id and the entered amount against that stored balance, then
 * posts the tip. On success it saves the returned entity and closes the screen. Both requests
 * share the progress dialog and register their subscriptions through addDisposable.
 */
package com.mibelix.treatment.activity.article;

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
 *
 * 【打赏给作者】
 */
public class TipActivity extends BaseActivity {

    @BindView(R.id.tip_total)
    TextView mTipTotal;
    @BindView(R.id.tip_value)
    EditText mTipValue;

    /**
     * Article to tip, read from the intent's "data" extra; 0 means the extra was missing, and
     * confirm then refuses to proceed.
     */
    private int articleId;

    /**
     * Balance from the last successful loadUserIntegral; it stays 0 until one completes, so until
     * then any positive amount fails the balance check.
     */
    private long integral;

    public TipActivity() {
        super(R.layout.activity_tip);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.tip, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });

        // Read during status bar setup, so it is set before the confirm button can be pressed.
        articleId = getIntent().getIntExtra("data", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so the balance is fresh after returning from another screen;
        // each reload shows the progress dialog until it finishes or fails.
        loadUserIntegral();
    }

    @OnClick(R.id.tip_confirm_btn)
    public void onViewClicked() {

        // Checks run in a fixed order, and the first failure shows its toast and stops the tip:
        // missing article, empty amount, zero, then more than the balance.
        if (articleId == 0) {
            ToastUtils.show("无法获取文章信息");
            return;
        }

        String value = mTipValue.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            ToastUtils.show("打赏积分不能为空");
            return;
        }

        // Both numeric checks run only when isNumeric accepts the trimmed text.
        if (isNumeric(value) && Long.parseLong(value) == 0) {
            ToastUtils.show("打赏积分不能为0,请重新输入");
            return;
        }

        // With a balance of 50, entering 80 is refused here, while 50 itself passes because only
        // amounts above the balance are refused.
        if (isNumeric(value) && Long.parseLong(value) > integral) {
            ToastUtils.show("打赏积分不足,请重新输入");
            return;
        }

        // 打赏接口
        showSubmitDialog();
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();

        // Sends the token header, the article id, and the amount as the trimmed text; the network
        // call runs on the io scheduler.
        OkGo.<BaseModel<RegisterEntity>>post("https://www.health-app.example/user/tipArticle.do")
                .headers("token", SpUtils.getString("token"))
                .params("articleid", articleId)
                .params("value", value)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                        // Unwraps data.comeback before the result crosses to the main thread.
                        return registerEntityBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {

                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        onTipped(registerEntity);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    /**
                     * 处理打赏接口返回结果
                     */
                    public void onTipped(@NonNull RegisterEntity registerEntity) {
                        dismissProgressDialog();
                        // The returned entity is saved through SpUtils under the "register" key
                        // before the screen closes.
                        SpUtils.putObject("register", registerEntity);
                        ToastUtils.show("打赏成功");
                        // The screen closes only on success; on failure the user stays on it and
                        // can try again.
                        finishWithSlideOut();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The dialog is closed before the shared error handling runs, so a failed
                        // tip does not leave it on screen.
                        dismissProgressDialog();
                        super.onError(e);
                    }

                });
    }


    /**
     * 获取个人积分
     */
    private void loadUserIntegral() {
        // Loads the user's point balance; onViewClicked checks each tip amount against it.
        showProgressDialog("获取个人积分中...");
        Type type = new TypeToken<BaseModel<Integer>>() {
        }.getType();
        OkGo.<BaseModel<Integer>>post("https://www.health-app.example/user/getUserIntegral.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<Integer>>(type))
                .adapt(new ObservableBody<BaseModel<Integer>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<Integer>, Integer>() {
                    @Override
                    public Integer apply(@NonNull BaseModel<Integer> integerBaseModel) throws Exception {
                        // Unwraps the balance on the io thread.
                        return integerBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        showIntegral(integer);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    private void showIntegral(Integer integral) {
                        // Qualified because the parameter has the same name as the field; the
                        // check in onViewClicked reads this stored value.
                        TipActivity.this.integral = integral;
                        mTipTotal.setText(String.valueOf(integral));
                        dismissProgressDialog();
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Closes the dialog opened at the start of the load, so it does not stay
                        // up after a failed request.
                        dismissProgressDialog();
                    }
                });
    }

}
