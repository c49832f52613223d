/*
 * Feedback screen where the user types an opinion, sees a live character count, and submits it
 * with the title bar's right text. The submission posts the trimmed text with the stored token and
 * shows the submit dialog once subscribed. On success it dismisses the dialog, shows a toast and
 * closes the screen. A switch on the same screen shows Bugout's shake status and changes it, and
 * it also saves the choice under "shake".
 */
package com.mibelix.treatment.activity.setting;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.testin.agent.Bugout;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;

import java.lang.reflect.Type;

/**
 * 功能：意见反馈界面
 */
public class AdviceBackActivity extends BaseActivity {
    
    @BindView(R.id.advice_back_advice_et)
    EditText mAdviceBackAdviceEt;
    /**
     * Shows the current length of the feedback text.
     */
    @BindView(R.id.advice_back_count_tv)
    TextView mAdviceBackCountTv;
    
    @BindView(R.id.advice_switch)
    Switch shakeSwitch;
    
    public AdviceBackActivity() {
        super(R.layout.activity_advice_back);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The count uses the full, untrimmed text, so spaces and line breaks are counted too.
        mAdviceBackAdviceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Appending "" turns the int into text. Passing the int alone would select the
                // setText overload that treats it as a resource id.
                mAdviceBackCountTv.setText(s.length() + "");
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
    }
    
    @Override
    public void setupViews() {
        super.setupViews();
        showStatusView(R.string.advice_back, R.color.light_purple, R.color.white);
        // The left text closes the screen without sending anything.
        statusView.setLeftText("取消", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        statusView.setRightText("提交", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, feedback made only of whitespace is refused by the empty
                // check below.
                String itemContent = mAdviceBackAdviceEt.getText().toString().trim();
                // 判断输入内容是是否为空
                if (TextUtils.isEmpty(itemContent)) {
                    ToastUtils.show("内容不能为空");
                } else {
                    Type type = new TypeToken<BaseModel<Void>>() {
                    }.getType();
                    // Only the opinion is sent, with the token header. The body is parsed as
                    // BaseModel<Void>, and its content is not read on success.
                    OkGo.<BaseModel<Void>>post("https://api.healthcare-app.example/user/feedBack.do")
                            .headers("token", SpUtils.getString("token"))
                            .params("opinion", itemContent)
                            .converter(new JsonConvert<BaseModel<Void>>(type))
                            .adapt(new ObservableBody<BaseModel<Void>>())
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(@NonNull Disposable disposable) throws Exception {
                                    showSubmitDialog();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                                @Override
                                public void onNext(@NonNull BaseModel<Void> voidBaseModel) {
                                    handleResult(voidBaseModel);
                                }
                                
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    addDisposable(d);
                                }
                                
                                public void handleResult(@NonNull BaseModel<Void> model) {
                                    dismissProgressDialog();
                                    ToastUtils.show("反馈成功");
                                    finishWithSlideOut();
                                }
                                
                                @Override
                                public void onError(@NonNull Throwable e) {
                                    // The error's message is shown as a toast and the dialog is
                                    // closed, all within this method.
                                    ToastUtils.show(e.getMessage());
                                    dismissProgressDialog();
                                }
                            });
                }
            }
        });
        // The switch starts from Bugout's current shake status for this context.
        shakeSwitch.setChecked(Bugout.getShakeStatus(context));
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is saved first. Bugout is then changed only when its status differs
                // from the new one, so it is not set to a value it already has.
                SpUtils.putObject("shake", isChecked);
                if (isChecked) {
                    if (!Bugout.getShakeStatus(context)) {
                        Bugout.setShakeStatus(context, true);
                    }
                } else {
                    if (Bugout.getShakeStatus(context)) {
                        Bugout.setShakeStatus(context, false);
                    }
                }
            }
        });
    }
    
    // 提示意见已收到，2秒后关闭对话框和页面
    private void showSuccessDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exchange_success, null);
        TextView tipTv = (TextView) view.findViewById(R.id.dialog_tip_tv);
        tipTv.setText("您的意见我们已经收到");
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        dialog.show();
        // new Handler() uses the calling thread's looper. After 2000 ms it dismisses the dialog
        // and then closes the screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                finishWithSlideOut();
            }
        }, 2000);
    }
}
